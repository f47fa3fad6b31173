/*
 * Loads an external skin package on a background thread and answers resource, layout and font
 * requests from it once ready, falling back to the app's own resources otherwise. prepare fills
 * originSkin from a Context; init queues SkinInitCallbacks and either reuses an already built
 * proxy skin or starts a SkinLoader, whose SkinPackageParser result is stored by onLoaded before a
 * main-looper Handler runs the queued callbacks. Getters check isSkinReady and, through getId, map
 * app resource ids whose entry names contain "noah_game__" to the same-named entries in the skin
 * package.
 */
package com.elravo.core.skins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.core.logs.LoggingCore;
import com.elravo.core.skins.audio.SoundBox;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Skin管理器 初始化，加载皮肤资源，提供代理资源
 */
public class SkinManager {
    public static final String SUPPORT_SKIN_VERSION = "1.0.0";
    /**
     * Created lazily by the synchronized getInstance, so all callers share one manager and its
     * state.
     */
    private static SkinManager instance;
    /**
     * Locale handed to SkinResourceUtils and SkinLoader when skin resources are built; replaced by
     * setCountry.
     */
    private String country = "US";
    private String language = "en";
    /**
     * Read by init when a load starts, so changes only affect the next init.
     */
    private String skinPath;
    private String fontPath;

    // 加载结束后需要回调的接口, 先存起来
    private final ArrayList<SkinInitCallback> initCallbacks = new ArrayList<SkinManager.SkinInitCallback>();
    /**
     * True while a load is in flight; init returns early then, so a second caller only queues its
     * callback.
     */
    private boolean initRunning = false;
    // 是否异步初始化皮肤
    private boolean asyncLoad = true;

    /**
     * Resources, assets and typeface built from the skin package; null until a load succeeds and
     * again after reset.
     */
    private Skin proxySkin;

    /**
     * The app's own resources, filled by prepare and replaced by the loader's origin skin on
     * success.
     */
    private Skin originSkin;

    // 初始化加载的状态
    private int loadState = LoadState.IDLE;

    // 是否加载过皮肤
    private final AtomicBoolean loadFinished = new AtomicBoolean(false);

    // 加载生成的代理皮肤是否可用
    private final AtomicBoolean proxyValid = new AtomicBoolean(false);

    private SkinManager() {

    }

    /**
     * 根据资源id获取到entryName（也就是你在资源文件中定义的变量名）
     *
     * @param context 这里需要用到Resource对象
     */
    private String getEntryName(Context context, int overridenResourceId) {
        // A null context, as getId passes, never triggers prepare, so entry names cannot be
        // resolved before originSkin is set.
        if (originSkin == null && context != null) {
            prepare(context);
        }
        if (originSkin == null) {
            return null;
        }
        return originSkin.mRes.getResourceEntryName(overridenResourceId);
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public AssetManager getAssetManager() {
        // Falls back to the app's assets when the skin is not ready, and returns null if prepare
        // never ran.
        if (isSkinReady() && proxySkin != null) {
            return proxySkin.mAssetManager;
        }
        if (originSkin != null) {
            return originSkin.mAssetManager;
        }

        return null;
    }

    /**
     * Returns -1 when the lookup throws, including when originSkin is null or the mapped id is 0
     * because the skin lacks the entry; -1 is also the ARGB value of opaque white.
     */
    public int getColor(int id) {
        if (isSkinReady()) {
            int newId = getId(id);
            try {
                return proxySkin.mRes.getColor(newId);
            } catch (Exception e) {
                return -1;
            }
        }
        try {
            return originSkin.mRes.getColor(id);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Unlike getColor, lookup failures propagate to the caller.
     */
    public int getDimensionPixelOffset(int id) {
        if (isSkinReady()) {

            id = getId(id);
            return proxySkin.mRes.getDimensionPixelOffset(id);
        }
        return originSkin.mRes.getDimensionPixelOffset(id);
    }

    /**
     * The name is resolved in whichever package is active, so no getId mapping is needed; an
     * unknown name gives id 0, which the Resources call rejects.
     */
    public int getDimensionPixelOffset(String key) {
        int id = getResId(key, "dimen");
        if (isSkinReady()) {
            return proxySkin.mRes.getDimensionPixelOffset(id);
        }
        return originSkin.mRes.getDimensionPixelOffset(id);
    }

    /**
     * Only ids in the app package are remapped: Android ids carry the package byte in the top 8
     * bits, so 0x7f0b0012 >> 24 is 127 and continues, while a framework id such as 0x01040000
     * gives 1 and is returned unchanged.
     */
    public int getId(int overridenResourceId) {
        if (!isSkinReady()) {
            return overridenResourceId;
        }
        if (overridenResourceId >> 24 < 127) {
            return overridenResourceId;
        }
        String entryName = getEntryName(null, overridenResourceId);
        if (entryName == null) {
            return overridenResourceId;
        }
        // Only entries with this name prefix can be overridden by a skin; other entries keep the
        // app id.
        if (!entryName.contains("noah_game__")) {
            return overridenResourceId;
        }
        // The type comes from the app resources, so a color entry is looked up as a color in the
        // skin package; getIdentifier yields 0 when the skin has no such entry.
        String type = originSkin.mRes.getResourceTypeName(overridenResourceId);
        return proxySkin.mRes.getIdentifier(entryName, type, proxySkin.mPackageName);
    }

    public int getInteger(int id) {
        if (isSkinReady()) {

            id = getId(id);
            return proxySkin.mRes.getInteger(id);
        }
        return originSkin.mRes.getInteger(id);
    }

    /**
     * 加载布局，皮肤可用时使用皮肤中的布局
     */
    public View getLayout(Context context, int rootResourceId, ViewGroup root,
                          boolean attachToRootXml) {
        LayoutInflater inflate = LayoutInflater.from(context);
        // Passing the context lets getEntryName call prepare if originSkin is still empty.
        String entryName = getEntryName(context, rootResourceId);
        if (isSkinReady() && entryName != null && entryName.contains("noah_game__")) {
            try {
                int newResourceId = getInstance().getId(rootResourceId);
                View view = inflate.inflate(newResourceId, root,
                        attachToRootXml);
                // Only the skinned layout gets the skin typeface; the fallback and default paths
                // keep their fonts, and any inflation failure falls back to the app layout id.
                Typeface typeface = proxySkin != null ? proxySkin.mTypeface : null;
                replaceFont(view, typeface);
                return view;
            } catch (Exception e) {
                // skin error fallback to default layout.
                return inflate.inflate(rootResourceId, root, attachToRootXml);
            }

        }
        return inflate.inflate(rootResourceId, root, attachToRootXml);

    }

    public Skin getOrigin() {
        return originSkin;
    }

    public Resources getOriginResources() {
        return originSkin == null ? null : originSkin.mRes;
    }

    /**
     * The resources layouts are inflated from: the skin's once it is ready, else the app's.
     */
    public Resources getResources() {
        return isSkinReady() ? proxySkin.mRes : getOriginResources();
    }

    /**
     * When the skin is not ready, originSkin must already be set by prepare or init, otherwise
     * this throws.
     */
    public int getResId(String name, String defType) {
        Resources res;
        String packageName;

        if (isSkinReady()) {
            res = proxySkin.mRes;
            packageName = proxySkin.mPackageName;
        } else {
            res = originSkin.mRes;
            packageName = originSkin.mPackageName;
        }

        return res.getIdentifier(name, defType, packageName);
    }

    public Skin getSkinProxy() {
        return proxySkin;
    }

    public Resources getSkinResources() {
        if (isSkinReady()) {
            return proxySkin.mRes;
        }
        return null;
    }

    public Typeface getTypeFace() {
        if (isSkinReady()) {
            return proxySkin.mTypeface;
        }
        return null;
    }

    /**
     * Set after any completed load attempt, failed or not, so it does not mean the skin is usable.
     */
    public boolean hasLoaded() {
        return loadFinished.get();
    }

    /**
     * Callbacks run once per load: at once with no activity, synchronously when a valid proxy
     * exists, otherwise on the main thread after the loader finishes; the list is cleared after
     * each run.
     */
    public synchronized void init(Activity activity, SkinInitCallback skinInitCallback) {
        // The callback is queued before the running check, so callers arriving during a load are
        // still notified when it ends.
        if (skinInitCallback != null) {
            initCallbacks.add(skinInitCallback);
        }
        if (initRunning) {
            return;
        }
        if (activity != null) {
            prepare(activity);
        }
        loadState = LoadState.LOADING;
        initRunning = true;
        // With no activity nothing is loaded; state goes back to IDLE and waiting callbacks are
        // released immediately.
        if (activity == null || !asyncLoad) {
            loadState = LoadState.IDLE;
            initRunning = false;
            for (SkinInitCallback callback : initCallbacks) {
                callback.onFinish();
            }
            initCallbacks.clear();
            return;
        }
        // Runs on the main looper, so callbacks queued for a background load are delivered on the
        // UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                initRunning = false;
                for (SkinInitCallback c : initCallbacks) {
                    c.onFinish();
                }
                initCallbacks.clear();
            }

        };

        // Snapshots the paths so a later setSkinPath or setFontPath does not change this load.
        String skinPath = this.skinPath;
        String fontPath = this.fontPath;
        proxyValid.set(proxySkin != null && proxySkin.mRes != null
                && proxySkin.mAssetManager != null && proxySkin.mTheme != null);
        // A previously built proxy is reused: only its Resources are rebuilt for the current
        // language and country and its typeface reloaded from fontPath, then callbacks fire on the
        // calling thread.
        if (proxyValid.get()) {
            proxySkin.mRes = SkinResourceUtils.getResources(
                    activity.getResources(), proxySkin.mAssetManager,
                    this.language, this.country);
            proxySkin.mTypeface = SkinResourceUtils.getTypeface(fontPath,
                    activity.getAssets());
            loadState = LoadState.READY;
            initRunning = false;
            for (SkinInitCallback c : initCallbacks) {
                c.onFinish();
            }
            initCallbacks.clear();
        } else {
            Thread thread = new Thread(new SkinLoader(activity, skinPath,
                    fontPath, language, country, new SkinLoadCallback() {

                // Runs on the loader thread; on failure proxyValid goes false and state returns to
                // IDLE while any existing proxySkin and originSkin are left in place.
                @Override
                public final synchronized void onLoaded(Skin proxy,
                                                        Skin origin) {
                    loadFinished.set(true);
                    if (proxy == null || origin == null) {
                        proxyValid.set(false);
                        loadState = LoadState.IDLE;
                    } else {
                        proxyValid.set(true);
                        proxySkin = proxy;

                        originSkin = origin;

                        loadState = LoadState.READY;

                        //皮肤包里修改了声音，在此处处理
                        SoundBox.getInstance().loadSounds();
                    }
                    // Sent on success and on failure, so queued callbacks run after every load
                    // attempt.
                    handler.sendEmptyMessage(1000);
                    initRunning = false;
                }
            }), "skin-loading—thread");
            thread.start();
        }
    }

    /**
     * Needs both a proxy and READY state; after a failed load the state is IDLE even if an older
     * proxy remains.
     */
    public boolean isSkinReady() {
        if (proxySkin == null) {
            return false;
        }
        return loadState == LoadState.READY;
    }

    /**
     * Resources, assets and theme are refreshed from the given context on every call, but the
     * package name is looked up only while empty; a lookup failure stores an empty string, so the
     * next call tries again.
     */
    public void prepare(Context context) {

        // 获取当前程序的原生包下的一些信息
        if (originSkin == null) {
            originSkin = new Skin();
        }
        originSkin.mRes = context.getResources();
        originSkin.mAssetManager = context.getAssets();
        originSkin.mTheme = context.getTheme();
        originSkin.path = "";

        if (TextUtils.isEmpty(originSkin.mPackageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                originSkin.mPackageName = pi.packageName;
            } catch (Exception e) {
                originSkin.mPackageName = "";
            }
        }
    }

    /**
     * Walks the view tree depth-first; TextView subclasses such as Button take the first branch,
     * and a null view or typeface does nothing.
     */
    public void replaceFont(View view, Typeface typeface) {
        if (view != null && typeface != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    replaceFont(group.getChildAt(i), typeface);
                }
            }
        }
    }

    /**
     * originSkin is kept, so getters fall back to app resources, and with proxySkin null the next
     * init performs a full background load.
     */
    public synchronized void reset() {
        if (proxySkin != null) {
            proxySkin.reset();
        }
        proxySkin = null;
        proxyValid.set(false);
        loadFinished.set(false);
        initRunning = false;
        loadState = LoadState.IDLE;

        //恢复默认声音
        SoundBox.getInstance().loadSounds();
    }

    public void setCountry(String country, String languageCode) {
        this.language = languageCode;
        this.country = country;
    }

    /**
     * 设置皮肤包中的字体路径
     */
    public void setFontPath(String fptPath) {
        this.fontPath = fptPath;

    }

    public void setSkinPath(String path) {
        skinPath = path;
    }

    // 初始化加载的状态
    static final class LoadState {
        public static final int IDLE = 1;
        public static final int LOADING = 2;
        public static final int READY = 3;
        private static final int[] ALL_STATES = new int[]{IDLE, LOADING, READY,
        };

        protected LoadState() {

        }
    }

    enum Status {NONE, INIT, READY}

    /**
     * 执行初始化的线程
     */
    static final class SkinLoader implements Runnable {
        SkinLoadCallback callback;
        Context context;
        String skinPath;
        private String fontPath;
        private String language;
        private String country;

        SkinLoader(Context ctx, String skinPath, String fontPath,
                   String languageCode, String country, SkinLoadCallback callback) {
            this.callback = callback;
            this.context = ctx;
            this.skinPath = skinPath;
            this.fontPath = fontPath;
            this.language = languageCode;
            this.country = country;

            LoggingCore.d("skin path:" + skinPath);
        }

        @Override
        public final void run() {
            // Both Exception and Error are reported as (null, null), so init's callback still
            // clears initRunning and releases waiters; context is cleared afterwards so the
            // runnable keeps no Activity reference.
            try {
                SkinPackageParser parser = new SkinPackageParser(context, skinPath, this.fontPath,
                        this.language, country);
                Skin proxy = parser.getProxy();

                Skin origin = parser.getOrigin();

                if (this.callback != null) {
                    this.callback.onLoaded(proxy, origin);
                }

            } catch (Exception e) {
                if (this.callback != null) {
                    callback.onLoaded(null, null);
                }
            } catch (Error e) {
                if (this.callback != null) {
                    callback.onLoaded(null, null);
                }
            } finally {
                context = null;
            }
        }
    }

    private interface RunInitCallback {
        void onResult(Skin proxy, Skin origin);
    }

    /**
     * 初始化加载皮肤完成后回调
     ***/
    public interface SkinInitCallback {
        void onFinish();

    }

    /**
     * Same parse and error handling as SkinLoader, but reports through RunInitCallback.onResult.
     */
    private static class InitRunnable implements Runnable {
        RunInitCallback callback;
        Context context;
        String path;
        private String language;
        private String country;
        private String fontPath;

        InitRunnable(Context ctx, String skinPath, String fontPath,
                     String languageCode, String country, RunInitCallback callback) {
            this.callback = callback;
            this.context = ctx;
            this.path = skinPath;
            this.fontPath = fontPath;
            this.language = languageCode;
            this.country = country;
            LoggingCore.d("skin path:" + skinPath);
        }

        @Override
        public void run() {
            try {

                SkinPackageParser parser = new SkinPackageParser(context, path, fontPath,
                        this.language, this.country);
                Skin proxy = parser.getProxy();

                Skin origin = parser.getOrigin();

                if (this.callback != null) {
                    this.callback.onResult(proxy, origin);
                }

            } catch (Exception e) {
                if (this.callback != null) {
                    callback.onResult(null, null);
                }
            } catch (Error e) {
                if (this.callback != null) {
                    callback.onResult(null, null);
                }
            } finally {
                context = null;
            }
        }
    }

    /***
     * 加载皮肤完成后回调
     **/
    interface SkinLoadCallback {
        /**
         * Called on the loader thread; both arguments are null after any failure.
         */
        void onLoaded(Skin proxy, Skin origin);
    }
}
