/*
 * Describes one scene as a menu entry. It wraps a MenuItem, takes its title, text and group from
 * it, resolves the page class name and picks the ButtonStyle that draws its button. Its click
 * listener hands the whole SceneInfo to an OnSceneChangeListener. The other public fields carry
 * state and callbacks between pages, such as extra, which ContentManager passes from one scene to
 * the next.
 */
package com.elravo.game.ui.scene;

import android.view.View;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;

import org.json.JSONObject;

public final class SceneInfo {
    public final MenuItem info;
    /**
     * Fully qualified page class name, which SceneFragment passes to SceneBase.create.
     */
    final String key;

    public int code;
    public boolean enabled = false;
    public boolean locked = false;
    public String title;
    public String text;
    public String group;
    public boolean forceShow;
    public boolean visible;
    public boolean loaded;
    public ButtonStyle style;
    public View.OnClickListener clickListener;
    public OnSceneChangeListener listener;
    public JSONObject extra;
    public SceneActionHandler actionHandler;
    public SceneMarker dataHolder;

    public String group2;
    public String type;
    public String email;
    public SceneResult result;
    public LoginCallback2 callback;

    public SceneInfo(int code, MenuItem info) {
        this(code, info, null);
    }

    public SceneInfo(int code, MenuItem info, ButtonStyle style) {
        this.info = info;

        this.code = code;
        this.title = info.loadingKey;
        this.text = info.text;
        this.key = SceneResolver.resolveClassName(info.loadingKey);
        this.group = info.group;
        this.enabled = false;
        this.forceShow = true;
        // listener is read at click time, so it can be assigned after construction.
        this.clickListener = new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                if (listener != null) {
                    listener.onSceneChange(SceneInfo.this);
                }
            }
        }.setUnShivering();
        this.extra = new JSONObject();

        // Resolve button style for different types
        if (style == null) {
            boolean needOauth = false;
            // Types 101 to 104 and 110 use the login drawable prefix; for example, type 102 with
            // key login_quick looks up noah_game__login_login_quick.
            switch (info.type) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 110: {
                    needOauth = true;
                    break;
                }
            }
            if (needOauth) {
                style = new ButtonStyle("noah_game__login_", info);
            } else {
                needOauth = false;
                // These security types use the security email prefix; any other type is styled by
                // group, with home using the home prefix and every other group the tab prefix.
                switch (info.type) {
                    case 301:
                    case 302:
                    case 303:
                    case 311:
                    case 312:
                    case 313:
                    case 314:
                    case 315:
                    case 321:
                    case 322:
                    case 331:
                    case 332:
                    case 333: {
                        needOauth = true;
                        break;
                    }
                }
                if (needOauth) {
                    style = new ButtonStyle("noah_game__uc_security_email_", info);
                } else {
                    // group was already copied from info.group above, so this compares the
                    // MenuItem's group.
                    if ("home".equals(group)) {
                        style = new ButtonStyle("noah_game__uc_home_", info);
                    } else {
                        style = new ButtonStyle("noah_game__uc_tab_", info);
                    }
                }
            }
        }
        this.style = style;
        // A scene is visible only when its style found a drawable resource or chose the remote
        // icons.
        this.visible = style.hasDrawable;
    }

    public static SceneInfo createDefault() {
        return new SceneInfo(0, MenuItem.loading());
    }

    public void setGroup(String group) {
        this.group = group;
        info.group = group;
    }

    public void setForceShow(boolean forceShow) {
        // Only items with status 2 take a new forceShow value; all others keep the true set in the
        // constructor.
        if (info.status == 2) {
            this.forceShow = forceShow;
        }
    }

    public interface SceneMarker {
    }

    public interface OnSceneChangeListener {
        void onSceneChange(SceneInfo scene);
    }

    public interface SceneActionHandler {
        void handle(int action);

        boolean canHandle(int action);
    }

    public interface LoginCallback2 {
        void onSuccess(String email, String password);

        void onError(ApiError error);
    }
}
