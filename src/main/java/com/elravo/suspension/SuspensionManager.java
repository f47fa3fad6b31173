/*
 * Drives an in-game floating ball and its menu for one host activity. init stores the activity and
 * send callback, resolves a service host from env, sets up Config and BitmapCache, creates the
 * SuspensionWindow and registers a LoginEvent observer. Config fetches go through requestConfig,
 * which overwrites configResult and then usually calls refreshMenu; the first usable config builds
 * the ball and menu via showFloatBall, later ones only refill the list. The other public methods
 * forward host events (login, locale, orientation, focus, menu show/hide, messages) to the window,
 * Config or callbacks, and all except updateConfig catch and log their exceptions.
 */
package com.elravo.suspension;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.bus.EventBus;
import com.elravo.core.bus.Observer;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.crypto.AesUtils;
import com.elravo.suspension.crypto.BitmapCache;
import com.elravo.suspension.crypto.SuspensionLog;
import com.elravo.suspension.floating.Action;
import com.elravo.suspension.floating.Entrance;
import com.elravo.suspension.floating.FloatingConfig;
import com.elravo.suspension.floating.FloatingConfigRequest;
import com.elravo.suspension.floating.ResultCallback;
import com.elravo.suspension.overlay.FloatViewAnimation;
import com.elravo.suspension.overlay.MenuAdapter;
import com.elravo.suspension.overlay.MenuItem;
import com.elravo.suspension.overlay.SuspensionWindow;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SuspensionManager {
    private static volatile SuspensionManager instance;
    /**
     * Set by init to the host activity; fetch casts it back to Activity, so it is null until init
     * runs.
     */
    private volatile Context context;
    /**
     * Target of sendMessage; before init it is null and messages are only logged.
     */
    private volatile SuspensionSendCallback sendCallback;
    /**
     * Null until init creates it; every method here that touches the window checks it first and
     * does nothing before init.
     */
    private volatile SuspensionWindow floatView;
    /**
     * Created on the first init and reused by later init calls, so the same instance is registered
     * each time.
     */
    private volatile Observer loginObserver;
    /**
     * Latest result from requestConfig, replaced on every fetch; a null or disabled result makes
     * showFloatBall and refreshMenu return early.
     */
    private volatile FloatingConfig configResult;

    /**
     * Private so instances come only from getInstance.
     */
    private SuspensionManager() {}

    /**
     * Fetches the config again and refreshes the existing menu in place, or builds the ball when no
     * config has arrived before (init's own host may not answer; updateConfig brings the host).
     */
    private void reloadConfig() {
        requestConfig(new Action() {
            @Override
            public void onDone() {
                refreshMenu();
            }
        });
    }

    /**
     * Each call starts a fresh FloatingConfigRequest. Its result overwrites configResult
     * unconditionally, including with null, before the action runs. A result that is not a
     * FloatingConfig throws ClassCastException inside the callback.
     */
    private void requestConfig(final Action action) {
        FloatingConfigRequest configRequest = new FloatingConfigRequest();
        configRequest.load(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                configResult = (FloatingConfig) result;
                action.onDone();
            }
        });
    }

    // Builds the float ball and its menu views once the loaded config enables them.
    private void showFloatBall() {
        // init issues its first requestConfig before it constructs floatView, so a result
        // delivered before then only stores configResult; the ball appears on a later refresh.
        if (configResult == null || !configResult.enable || floatView == null) {
            return;
        }

        SuspensionWindow suspensionWindow = floatView;
        List<Entrance> entrances = configResult.entrances;
        // Window and Config must be initialised before the views below, because the adapter reads
        // Config's fold list.
        suspensionWindow.init();
        Config.getInstance().initConfig(entrances, suspensionWindow.getExpandCallback());

        View view = LayoutInflater.from(suspensionWindow.activity).inflate(R.layout.noah_game__suspension_float_ball, null);
        suspensionWindow.floatBallLayout = (FrameLayout) view.findViewById(R.id.noah_game__suspension_float_ball_layout);
        suspensionWindow.floatBallView = view.findViewById(R.id.noah_game__suspension_float_ball);
        // The ball is added to the activity's content frame, so it sits on top of the host layout
        // rather than in a separate window.
        suspensionWindow.rootView = (ViewGroup) suspensionWindow.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        suspensionWindow.rootView.addView(view);

        String message;
        // dockSide 1 docks to the right edge: with screenWidth 1080 and ballHalfSize 60, x = 1080
        // - 120 = 960. Any other value is normalised to 0, the left edge at x 0.
        if (suspensionWindow.dockSide == 1) {
            suspensionWindow.dockSide = 1;
            suspensionWindow.floatBallLayout.setX(suspensionWindow.screenWidth - suspensionWindow.ballHalfSize * 2);
            message = "当前设置横轴对应的值" + (suspensionWindow.screenWidth - suspensionWindow.ballHalfSize * 2);
        } else {
            suspensionWindow.dockSide = 0;
            suspensionWindow.floatBallLayout.setX(0.0F);
            message = "当前设置横轴对应的值0";
        }
        SuspensionLog.debug(message);

        suspensionWindow.edgeState = 1;
        // Centres the ball vertically: screenHeight 1920 gives 960 - 60 = 900.
        suspensionWindow.floatBallLayout.setY((suspensionWindow.screenHeight >> 1) - suspensionWindow.ballHalfSize);
        SuspensionLog.debug("当前设置纵轴对应的值" + ((suspensionWindow.screenHeight >> 1) - suspensionWindow.ballHalfSize));

        // The hide timer starts only after the ball has its final position, since it is given the
        // whole window.
        suspensionWindow.hideTimer = new FloatViewAnimation(suspensionWindow);
        suspensionWindow.hideTimer.start();
        suspensionWindow.floatBallView.setOnTouchListener(suspensionWindow.floatBallTouchListener);

        suspensionWindow.mainMenuView = LayoutInflater.from(suspensionWindow.activity).inflate(R.layout.noah_game__suspension_main_menu, null);
        suspensionWindow.setupMenuView = LayoutInflater.from(suspensionWindow.activity).inflate(R.layout.noah_game__suspension_setup_menu, null);
        suspensionWindow.hideButton = (Button) suspensionWindow.setupMenuView.findViewById(R.id.noah_game__suspension_hide_button);
        suspensionWindow.contentRootView = suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_content_root_view);
        suspensionWindow.rightCloseButton = (ImageButton) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_arrow_right_button);
        suspensionWindow.leftCloseButton = (ImageButton) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_arrow_left_button);
        suspensionWindow.foldButton = (ImageButton) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_top_back_button);
        suspensionWindow.setupButton = (ImageButton) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_top_setup_button);
        suspensionWindow.expandPanel = (RelativeLayout) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_top_view_group);
        suspensionWindow.recyclerView = (RecyclerView) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_menu_recycler_view);
        suspensionWindow.allServiceText = (TextView) suspensionWindow.mainMenuView.findViewById(R.id.noah_game__suspension_top_service_text_view);
        suspensionWindow.contentRootView.setBackgroundResource(R.drawable.noah_game__suspension_bg);
        // The cast needs the RecyclerView's parent in the menu layout to be a LinearLayout.
        suspensionWindow.menuLayoutParams = (LinearLayout.LayoutParams) suspensionWindow.recyclerView.getLayoutParams();

        // Setting menuAdapter marks the ball as built; refreshMenu checks it for null to decide
        // between building and refreshing.
        suspensionWindow.menuAdapter = new MenuAdapter(suspensionWindow.activity, Config.getInstance().getFoldDataList());
        // With horizontal orientation the 4 spans become 4 rows, and the menu scrolls sideways in
        // columns.
        suspensionWindow.gridLayoutManager = new GridLayoutManager(suspensionWindow.activity, 4);
        // 0: horizontal
        suspensionWindow.gridLayoutManager.setOrientation(0);

        Animation animation = AnimationUtils.loadAnimation(suspensionWindow.activity, R.anim.noah_game__suspension_load_item);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        // Order 0 animates children in their normal order, each one started 0.2 of the animation's
        // duration after the previous.
        controller.setOrder(0);
        controller.setDelay(0.2F);
        suspensionWindow.recyclerView.setLayoutAnimation(controller);
        suspensionWindow.recyclerView.setLayoutManager(suspensionWindow.gridLayoutManager);
        suspensionWindow.recyclerView.setAdapter(suspensionWindow.menuAdapter);
        // Click listeners are attached last because they need every view assigned above.
        suspensionWindow.initClickListeners();
        SuspensionLog.debug("展示悬浮窗");
    }

    // Rebuilds the menu data from the loaded config and refreshes the list.
    private void refreshMenu() {
        // Same guards as showFloatBall.
        if (configResult == null || !configResult.enable || floatView == null) {
            return;
        }

        SuspensionWindow suspensionWindow = floatView;
        // The first config that arrives builds the ball; later ones only refresh the menu.
        if (suspensionWindow.menuAdapter == null) {
            showFloatBall();
            return;
        }
        List<Entrance> entrances = configResult.entrances;
        // Refills Config's lists in place; the adapter keeps its list reference, so
        // notifyDataSetChanged below is enough to show the new items.
        Config.getInstance().fetchConfig(entrances, suspensionWindow.getExpandCallback());
        if (suspensionWindow.menuAdapter != null) {
            List<MenuItem> items = suspensionWindow.menuAdapter.items;
            // Identity check: only when the adapter currently shows the expanded list is the
            // content width recomputed, since that list's size may have changed.
            if (items != null && items == Config.getInstance().getExpandDataList()) {
                suspensionWindow.contentRootView.getLayoutParams().width = suspensionWindow.getExpandWidth();
            }
            suspensionWindow.menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same double-checked locking as FocusChangeDispatcher; the volatile field keeps a half-built
     * instance from being seen.
     */
    public static SuspensionManager getInstance() {
        if (instance == null) {
            synchronized (SuspensionManager.class) {
                if (instance == null) {
                    instance = new SuspensionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the new identity to Config first, then refetches the config and refreshes the menu.
     * The success message is logged as soon as load returns, which does not mean the result has
     * arrived. Logout calls this with three empty strings.
     */
    public void fetch(final String deviceId, final String userId, final String sdkToken) {
        try {
            Config.getInstance().fetch((Activity) context, deviceId, userId, sdkToken);
            //重新拿到Config的权限数据
            requestConfig(new Action() {
                @Override
                public void onDone() {
                    refreshMenu();
                }
            });
            SuspensionLog.debug("刷新悬浮窗成功");
        } catch (Exception e) {
            SuspensionLog.debug("刷新悬浮窗失败");
            SuspensionLog.logError(e);
        }
    }

    /**
     * No effect before init; removal itself is up to SuspensionWindow.removeMainMenu.
     */
    public void hideMainMenu() {
        try {
            if (floatView != null) {
                floatView.removeMainMenu();
                SuspensionLog.debug("隐藏悬浮窗成功");
            }
        } catch (Exception e) {
            SuspensionLog.debug("隐藏悬浮窗出现问题");
            SuspensionLog.logError(e);
        }
    }

    /**
     * Must run before the other methods, which depend on context, floatView or Config. An empty
     * env leaves host as an empty string; "0" selects the encrypted value named proHost, and any
     * other non-empty value selects devHost, both decrypted with the fixed key.
     */
    public void init(Activity activity, SuspensionSendCallback callback, String gamekeyId, String encryptKey, String channel, String env) {
        try {
            context = activity;
            sendCallback = callback;

            String host = "";
            if (!TextUtils.isEmpty(env)) {
                String devHost = "CF1E73642CC753FD357B9F44D95B731ECE80683DD98A106FE9EF52D4AFABF21D";
                String proHost = "CF1E73642CC753FD357B9F44D95B731E2C677CFA39F727A6321CFCC0DE01CF7B";
                String decryptKey = "ef8373c04bfd11ea";
                host = AesUtils.decrypt(env.equals("0") ? proHost : devHost, decryptKey);
            }

            SuspensionLog.debug("domain: " + host);

            Config.getInstance().init(activity, gamekeyId, encryptKey, channel, host);

            // Bitmap cache is keyed by gamekeyId, so it is set up before any config or menu loads
            // images.
            BitmapCache.getInstance().init(activity, gamekeyId);
            // Starts the first fetch while floatView is still null; see the guard in
            // showFloatBall.
            requestConfig(new Action() {
                @Override
                public void onDone() {
                    refreshMenu();
                }
            });

            // onPrefetch only refreshes configResult, so a later onRefresh can build from that
            // data without waiting for a new request.
            floatView = new SuspensionWindow(activity, new ListDataCallback() {
                @Override
                public void onPrefetch() {
                    requestConfig(new Action() {
                        @Override
                        public void onDone() {}
                    });
                    SuspensionLog.debug("悬浮窗预取一次数据");
                }

                @Override
                public void onRefresh() {
                    refreshMenu();
                    SuspensionLog.debug("刷新悬浮窗列表数据");
                }
            });

            SuspensionLog.debug("register EventBus HandOutExecutor");

            //创建个Observer用于接收&处理SDK内Event并重新获取权限列表或清空
            if (loginObserver == null) {
                loginObserver = new Observer() {
                    @Override
                    public void onEvent(Object event_data) {
                        if (event_data instanceof JSONObject) {
                            JSONObject loginData = (JSONObject) event_data;
                            try {
                                // 登录 -> 重新获取权限列表
                                String method = loginData.getString("method");
                                if (method.equals("login")) {
                                    String userId = loginData.getString("user_id");
                                    String deviceId = loginData.getString("device_id");
                                    String sdkToken = loginData.getString("sdk_token");

                                    // The fetch is issued before the login flag is set, so Config
                                    // sees the new identity first.
                                    fetch(deviceId, userId, sdkToken);

                                    //set IsLogin true
                                    Config.getInstance().setIsLogin(true);
                                } else if (method.equals("logout")) {
                                    //重置权限列表
                                    fetch("", "", "");

                                    //set IsLogin false
                                    Config.getInstance().setIsLogin(false);
                                }

                            } catch (JSONException e) {
                                SuspensionLog.logError(e);
                            }
                        }
                    }
                };
            }

            //监听事件 LoginEvent - 在这个service中对SDK传来的数据处理
            EventBus.getInstance().registerObserver("LoginEvent", loginObserver);

            SuspensionLog.debug("初始化悬浮窗成功");

        } catch (Exception e) {
            SuspensionLog.debug("初始化悬浮窗失败");
            SuspensionLog.logError(e);
        }
    }

    /**
     * Acts only when the orientation differs from the stored one. The screen size comes from the
     * default display, and from getRealMetrics when API 28+ and the cutout mode is 1 (short
     * edges). With no WindowManager or below API 17 the metrics stay at zero.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            if (floatView != null) {
                int orientation = newConfig.orientation;
                SuspensionLog.debug("悬浮窗监听横竖屏切换 orientation " + orientation);
                SuspensionWindow suspensionWindow = floatView;
                if (suspensionWindow.orientation != orientation) {
                    suspensionWindow.orientation = orientation;
                    SuspensionLog.debug("悬浮窗监听到横竖屏发生变化，更新当前界面的长宽");
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) suspensionWindow.activity.getApplicationContext()
                            .getSystemService("window");
                    if (windowManager != null && Build.VERSION.SDK_INT >= 17) {
                        windowManager.getDefaultDisplay().getMetrics(metrics);
                        if (Build.VERSION.SDK_INT >= 28
                                && suspensionWindow.activity.getWindow().getAttributes().layoutInDisplayCutoutMode == 1) {
                            windowManager.getDefaultDisplay().getRealMetrics(metrics);
                        }
                    }
                    suspensionWindow.screenWidth = metrics.widthPixels;
                    suspensionWindow.screenHeight = metrics.heightPixels;
                    // Re-docks on the same side at the new size: landscape 1920x1080 with
                    // ballHalfSize 60 and dockSide 1 gives x 1800, y 480.
                    if (suspensionWindow.dockSide == 0) {
                        suspensionWindow.floatBallLayout.setX(0.0F);
                    } else {
                        suspensionWindow.floatBallLayout.setX(suspensionWindow.screenWidth - suspensionWindow.ballHalfSize * 2);
                    }
                    suspensionWindow.floatBallLayout.setY((suspensionWindow.screenHeight >> 1) - suspensionWindow.ballHalfSize);
                    suspensionWindow.rootView.addView(suspensionWindow.floatBallLayout);
                    SuspensionLog.debug("界面宽 " + suspensionWindow.screenWidth);
                    SuspensionLog.debug("界面长 " + suspensionWindow.screenHeight);
                }
            }
        } catch (Exception e) {
            SuspensionLog.debug("悬浮窗监听横竖屏切换出现异常");
            SuspensionLog.logError(e);
        }
    }

    /**
     * Without a registered listener the change is only logged.
     */
    public void sendFocusChange(boolean isFocus) {
        try {
            {
                FocusChangeDispatcher dispatcher = FocusChangeDispatcher.getInstance();
                Boolean isFocus2 = isFocus;
                if (dispatcher.listener != null) {
                    dispatcher.listener.onFocusChanged(isFocus2);
                }
            }
            SuspensionLog.debug("悬浮窗监听窗口焦点发生变化 " + isFocus);
        } catch (Exception e) {
            SuspensionLog.debug("悬浮窗监听窗口焦点变化出现异常");
            SuspensionLog.logError(e);
        }
    }

    /**
     * A null jsonObject is still passed to the callback, then toString throws and the failure
     * branch logs it.
     */
    public void sendMessage(JSONObject jsonObject) {
        try {
            if (sendCallback != null) {
                sendCallback.onSendMessage(jsonObject);
            }
            SuspensionLog.debug("悬浮窗调用其他SDK功能 " + jsonObject.toString());
        } catch (Exception e) {
            SuspensionLog.debug("悬浮窗调用其他SDK功能失败");
            SuspensionLog.logError(e);
        }
    }

    /**
     * Needs both language and region to be non-empty, otherwise nothing changes. Region and
     * language are stored before the suspension language is updated, and the config is then
     * refetched for the new locale.
     */
    public void setLocale(String language, String region) {
        try {
            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(region)) {
                Locale locale = new Locale(language, region);
                Config.getInstance().setRegion(region);
                Config.getInstance().setLanguage(language);
                Config.getInstance().updateSuspensionLanguage(locale);
                reloadConfig();
                SuspensionLog.debug("设置悬浮窗语言地区当前语言 " + language + " 地区 " + region);
            } else {
                SuspensionLog.debug("悬浮窗设置语言地区失败，传入的语言 " + language + " 地区 " + region);
            }
        } catch (Exception e) {
            SuspensionLog.debug("设置悬浮窗语言地区失败");
            SuspensionLog.logError(e);
        }
    }

    /**
     * No effect before init; attaching the menu is up to SuspensionWindow.attachMainMenu.
     */
    public void showMainMenu() {
        try {
            if (floatView != null) {
                floatView.attachMainMenu();
                SuspensionLog.debug("展示悬浮窗成功");
            }
        } catch (Exception e) {
            SuspensionLog.debug("展示悬浮窗出现问题");
            SuspensionLog.logError(e);
        }
    }

    /**
     * Config is updated only when all three values are non-empty, but reloadConfig runs either
     * way, so empty arguments still trigger a refetch; this method does not catch exceptions.
     */
    public void updateConfig(String siteId, String platform, String appId) {
        if (!TextUtils.isEmpty(siteId) && !TextUtils.isEmpty(platform) && !TextUtils.isEmpty(appId)) {
            Config.getInstance().updateConfig(siteId, platform, appId);
        }
        reloadConfig();
    }
}
