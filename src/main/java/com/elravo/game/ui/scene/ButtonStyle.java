/*
 * Decides how a menu button gets its background: either from a drawable resource in the current
 * skin, or from the item's three remote icon paths built into a StateListDrawable. Either
 * constructor runs resolveIcon, which sets backgroundRes and useRemote and returns the hasDrawable
 * result. apply later reads those fields to set the background on a view.
 */
package com.elravo.game.ui.scene;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.widgets.AlerterLog;

public final class ButtonStyle {
    public final String backgroundKey;
    public boolean hasDrawable;

    public int backgroundRes = -1;
    String normalKey;
    String pressedKey;
    String disabledKey;

    // When set, the background is built from the item's icon paths instead of a skin resource.
    boolean useRemote = false;
    private boolean initialized = true;

    public ButtonStyle(String tag, MenuItem info) {
        this.backgroundKey = tag;
        this.hasDrawable = resolveIcon(info);
        normalKey = info.iconNormal;
        pressedKey = info.iconPressed;
        disabledKey = info.iconDisabled;
    }

    /**
     * backgroundRes is assigned before resolveIcon runs because, with initialized false,
     * resolveIcon uses that value instead of a skin lookup.
     */
    public ButtonStyle(int backgroundRes, MenuItem info) {
        this.initialized = false;
        this.backgroundKey = "";
        this.backgroundRes = backgroundRes;
        this.hasDrawable = resolveIcon(info);
        normalKey = info.iconNormal;
        pressedKey = info.iconPressed;
        disabledKey = info.iconDisabled;
    }

    private boolean resolveIcon(MenuItem info) {
        if (info == null || info.loadingKey == null) {
            return false;
        }
        int resId = 0;
        if (this.initialized) {
            // For example, the tag noah_game__login_ and the key login_quick give the drawable
            // name noah_game__login_login_quick.
            String iconKey = backgroundKey + info.loadingKey;

            AlerterLog.debug("ICON:" + iconKey + ", key:" + info.loadingKey + ", tag:" + backgroundKey);
            resId = SkinManager.getInstance().getResId(iconKey, "drawable");
        } else {
            resId = this.backgroundRes;
        }
        if (resId != 0) {
            this.backgroundRes = resId;
            this.useRemote = false;
            return true;
        } else if (info.forceShow) {
            this.useRemote = true;
            return true;
        }
        // Without forceShow, a ready skin means no drawable and false; before the skin is ready,
        // the remote icons are used.
        if (SkinManager.getInstance().isSkinReady()) {
            return false;
        }
        this.useRemote = true;
        return true;
    }

    public void apply(View container, int normalWidth, int normalHeight) {
        if (this.useRemote) {
            StateListDrawable drawable = GameUtils.createStateDrawableFromPaths(container.getContext(),
                    normalKey, pressedKey, disabledKey, normalHeight, normalWidth);

            // A null drawable leaves the container's existing background untouched.
            if (drawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    container.setBackground(drawable);
                } else {
                    container.setBackgroundDrawable(drawable);
                }
            }
        } else {
            container.setBackgroundResource(backgroundRes);
        }
    }
}
