/*
 * Static helpers that build login menu entries: createChannelItem fills a MenuItem with fixed
 * defaults, and the two SceneInfo builders wrap such an item under action 104 or 110, attaching
 * either a callback or a type id.
 */
package com.elravo.game.ui.login2;

import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;

/**
 * 登录选项工厂
 */
public final class LoginItemFactory {
    public static MenuItem createChannelItem(int action, String id, String label, String icon) {
        MenuItem item = new MenuItem(id, label, action, icon, 1, 2, "", "", "", "", "", true);
        return item;
    }

    public static SceneInfo createMobileLoginItem(String label, SceneInfo.LoginCallback2 iCallback) {
        SceneInfo res = new SceneInfo(104, createChannelItem(104, "login_mobile", label, null));
        res.callback = iCallback;
        return res;
    }

    public static SceneInfo createPlatformLoginItem(String id, String label) {
        SceneInfo res = new SceneInfo(110, createChannelItem(110, "login_platform", id, label));
        res.type = id;
        return res;
    }
}
