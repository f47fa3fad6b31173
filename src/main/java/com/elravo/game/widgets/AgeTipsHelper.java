/*
 * Shows, sizes, places and loads the age-rating badge on an ImageView. setSize and setPosition
 * store values in one static AgeTipsParams that every later call shares, so they must run before
 * displayAgeTips to have any effect. displayAgeTips reads the runtime agreement config. When it is
 * enabled, displayAgeTips makes the view visible, sets a click that launches the login flow on the
 * age-tips web scene, and calls renderAgeTips; otherwise it hides the view. renderAgeTips applies
 * the layout, then takes the image from the memory cache, the disk store or a queued download, in
 * that order.
 */
package com.elravo.game.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.security.SecurityUtils;
import com.elravo.game.GameLoginManager;
import com.elravo.game.R;
import com.elravo.game.api.GameConfig;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.image.BitmapCache;
import com.elravo.game.image.ImageRequest;
import com.elravo.game.image.ImageLoadCallback;
import com.elravo.game.image.ResourceBinder;
import com.elravo.game.store.FailedUrlCallback;

import java.io.File;

public final class AgeTipsHelper {

    /**
     * Null until setSize or setPosition first runs; while null, renderAgeTips skips all custom
     * placement and sizing.
     */
    private static AgeTipsParams settings;

    static final class AgeTipsParams {
        /**
         * -1 means unset; renderAgeTips uses width and height only when both lie in 1..999.
         */
        int width = -1;
        int height = -1;
        // 1 = left, 2 = center, 3 = right
        int xGravity;
        int xOffset;
        // 1 = top, 2 = center, 3 = bottom
        int yGravity;
        int yOffset;
    }

    public static void setSize(int width, int height) {
        if (settings == null)
            settings = new AgeTipsParams();

        settings.width = width;
        settings.height = height;
    }

    public static void setPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
        if (settings == null)
            settings = new AgeTipsParams();

        settings.xGravity = xGravity;
        settings.yGravity = yGravity;
        settings.xOffset = xOffset;
        settings.yOffset = yOffset;
    }

    /**
     * Same as displayAgeTips with renderSize true, so the stored size and position are applied.
     */
    public static void showAgeTips(final Activity activity, final ImageView ageTipsView) {
        displayAgeTips(activity, ageTipsView, true);
    }

    /**
     * A null view returns at once. With renderSize false the view keeps its current layout params,
     * and only the click, the visibility and the image are set.
     */
    public static void displayAgeTips(final Activity activity, final ImageView ageTipsView, boolean renderSize) {
        if (ageTipsView == null) {
            return;
        }

        GameConfig.AgeTipsConfig ageTipsConfig = SdkContext.getRuntimeConfig().getAgreementConfig();
        if (ageTipsConfig.enabled) {
            ageTipsView.setVisibility(View.VISIBLE);
            ageTipsView.setOnClickListener(new CustomClickListener() {
                @Override
                public final void onCustomClick(View v) {
                    GameLoginManager.getInstance();
                    Intent intent = GameLoginManager.createLaunchIntent(activity, 4);
                    intent.putExtra("secne", FlowScene.AGE_TIPS_WEB_CONTENT.code);
                    activity.startActivity(intent);
                }
            }.setUnShivering());

            renderAgeTips(activity, ageTipsView, ageTipsConfig.iconUrl, ageTipsConfig.ageLevel, renderSize);
        } else {
            ageTipsView.setVisibility(View.GONE);
        }
    }

    private static void renderAgeTips(final Activity activity, final ImageView ageTipsView, String url, String ageLevel, boolean renderSize) {

        if (renderSize) {
            if (settings != null) {
                boolean isValid = true;

                // Offsets must point inward from the chosen edge. A negative x offset with left
                // gravity, or a positive one with right gravity, rejects the whole setting and
                // leaves the layout unchanged.
                if ((settings.xOffset < 0 && settings.xGravity == 1) || (settings.xOffset > 0 && settings.xGravity == 3)) {
                    isValid = false;
                    AlerterLog.debug(String.format("AgeTips Params Invalid! xGravity=%d, xOffset=%d", settings.xGravity, settings.xOffset));
                } else if ((settings.yOffset < 0 && settings.yGravity == 1) || (settings.yOffset > 0 && settings.yGravity == 3)) {
                    isValid = false;
                    AlerterLog.debug(String.format("AgeTips Params Invalid! yGravity=%d, yOffset=%d", settings.yGravity, settings.yOffset));
                } else if (settings.xGravity <= 0 || settings.xGravity > 3 || settings.yGravity <= 0 || settings.yGravity > 3) {
                    isValid = false;
                }

                if (isValid) {
                    ViewGroup.LayoutParams lp = ageTipsView.getLayoutParams();
                    // Gravity and margins only apply to a FrameLayout parent; other kinds of
                    // layout params are left untouched.
                    if (lp instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                        // Clears margins left by earlier calls so that only the margin picked
                        // below takes effect.
                        flp.leftMargin = flp.rightMargin = flp.topMargin = flp.bottomMargin = 0;

                        switch (settings.xGravity) {
                            case 1:
                                flp.gravity = Gravity.LEFT;
                                flp.leftMargin = settings.xOffset;
                                break;
                            case 2:
                                flp.gravity = Gravity.CENTER_HORIZONTAL;
                                // A centred view moves by sign: xOffset 15 gives leftMargin 15,
                                // and xOffset -15 gives rightMargin 15.
                                if (settings.xOffset >= 0) {
                                    flp.leftMargin = settings.xOffset;
                                } else {
                                    flp.rightMargin = -settings.xOffset;
                                }
                                break;
                            case 3:
                                flp.gravity = Gravity.RIGHT;
                                // Right gravity takes a non-positive offset, so xOffset -20
                                // becomes rightMargin 20, pulling the view 20 px in from the right
                                // edge.
                                flp.rightMargin = -settings.xOffset;
                                break;
                        }

                        switch (settings.yGravity) {
                            case 1:
                                // ORs the vertical gravity into the horizontal one set above,
                                // giving for example LEFT|TOP.
                                flp.gravity = flp.gravity | Gravity.TOP;
                                flp.topMargin = settings.yOffset;
                                break;
                            case 2:
                                flp.gravity = flp.gravity | Gravity.CENTER_VERTICAL;
                                if (settings.yOffset >= 0) {
                                    flp.topMargin = settings.yOffset;
                                } else {
                                    flp.bottomMargin = -settings.yOffset;
                                }
                                break;
                            case 3:
                                flp.gravity |= Gravity.BOTTOM;
                                // Same inward rule as the right edge: yOffset -30 becomes
                                // bottomMargin 30.
                                flp.bottomMargin = -settings.yOffset;
                                break;
                        }

                        ageTipsView.setLayoutParams(flp);
                    }
                }
            }
        }

        // Default size from resources; the image request uses it even when renderSize is false.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.noah_game__home_agetips_icon_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.noah_game__home_agetips_icon_height);

        if (renderSize) {
            if (settings != null) {
                // Both stored dimensions must be in 1..999. For example, 120x0 keeps the resource
                // defaults for both width and height.
                if ((settings.width > 0 && settings.width < 1000) && (settings.height > 0 && settings.height < 1000)) {
                    width = settings.width;
                    height = settings.height;
                }
            }

            // The view must already have layout params here, because they are read and written
            // without a null check.
            ViewGroup.LayoutParams lp = ageTipsView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            ageTipsView.setLayoutParams(lp);
        }

        // Only the age levels "8", "12" and "16" get a bundled fallback image; any other level
        // keeps the request's own error resource.
        Integer defaultImage = null;
        switch (ageLevel) {
            case "8":
                defaultImage = R.drawable.noah_game__login_agetips_8;
                break;
            case "12":
                defaultImage = R.drawable.noah_game__login_agetips_12;
                break;
            case "16":
                defaultImage = R.drawable.noah_game__login_agetips_16;
                break;
            default:
                break;
        }

        ImageRequest ir = new ImageRequest(url, width, height);
        if (defaultImage != null) {
            ir.errorResId = defaultImage;
        }

        // A key that is not a valid URL skips all caching and loading. The fallback image is shown
        // only when one is set (errorResId > 0).
        if (!URLUtil.isValidUrl(ir.key)) {
            if (ir.errorResId > 0) {
                ResourceBinder binder = new ResourceBinder(ir.errorResId);
                binder.animate = ir.animate;
                binder.hideOnLoad = ir.hideOnLoad;
                binder.apply(ageTipsView);
            }
            return;
        }

        // nothing to do when the view already shows this url
        Object tag = ageTipsView.getTag(R.id.noah_game__image_view_tag);
        if (tag != null) {
            if (ir.key.equals(tag)) {
                return;
            }
            // A different earlier URL is cleared to transparent so its image does not stay on
            // screen while the new one loads.
            new ResourceBinder(R.color.noah_game__transparent).apply(ageTipsView);
        }
        // Tagging the view before loading lets later calls with the same URL return early at the
        // check above.
        ResourceBinder.setImageTag(ageTipsView, ir.key);

        // The memory-cache key joins the URL, the two resource ids and the provider's class name
        // (or 1 without a provider) with '#'. For example, ids 5 and 7 and no provider give
        // "url#5#7#1".
        String cacheKey = new StringBuffer(ir.key).append("#").append(ir.resId).append("#").append(ir.placeholderResId).append("#")
                .append(ir.provider != null ? ir.provider.getClass().getName() : 1).toString();
        Bitmap cached = BitmapCache.getInstance().get(cacheKey);
        if (cached != null) {
            ir.applyBitmap(activity, ageTipsView, cached);
            return;
        }

        Bitmap bitmap = null;
        try {
            com.elravo.game.store.BitmapCache store = com.elravo.game.store.BitmapCache.getInstance();
            String requestUrl = ir.key;
            int requestWidth = ir.resId;
            int requestHeight = ir.placeholderResId;
            if (!TextUtils.isEmpty(requestUrl)) {
                // The disk file name is the hex MD5 of the URL bytes, placed inside the store's
                // cache directory.
                String fileName = SecurityUtils.hexlify(SecurityUtils.md5(requestUrl.getBytes()));
                File file = new File(store.cacheDir, fileName);
                // Decodes with sampling only when ir.resId and ir.placeholderResId, used here as
                // the target width and height, are both positive; otherwise it decodes at full
                // size.
                bitmap = requestHeight > 0 && requestWidth > 0
                        ? com.elravo.game.store.BitmapCache.decodeSampled(file, requestWidth, requestHeight)
                        : com.elravo.game.store.BitmapCache.decodeFile(file);
            }
            if (bitmap == null) {
                AlerterLog.debug(String.format("load bitmap %s from network", ir.key));
                // While the download runs, shows the loaded-state resource if one is set and the
                // view is visible.
                if (ir.loadedResId > 0 && ageTipsView.getVisibility() == View.VISIBLE) {
                    ir.applyResource(activity, null, ageTipsView, ir.loadedResId, true);
                }
                com.elravo.game.store.BitmapCache downloadStore = com.elravo.game.store.BitmapCache.getInstance();
                String downloadUrl = ir.key;
                ImageLoadCallback callback = new ImageLoadCallback(ir, activity, ageTipsView, cacheKey);
                // A URL that failed before (failedUrls) is not downloaded again. The placeholder is
                // still shown.
                if (!TextUtils.isEmpty(downloadUrl) && !downloadStore.failedUrls.contains(downloadUrl)) {
                    downloadStore.queue.enqueue(downloadUrl, new FailedUrlCallback(downloadStore, downloadUrl, callback));
                }
                return;
            }
            AlerterLog.debug(String.format("load bitmap %s from device store", ir.key));
            // A disk hit is handed to ir.load with the same cache key used for the memory lookup.
            ir.load(activity, null, ageTipsView, cacheKey, bitmap);
        } catch (Throwable e) {
            AlerterLog.logException(e);
        }
    }
}
