/*
 * Builds menu entries that open web pages for account inheritance and review help. Each entry is
 * wrapped in a SceneInfo whose scene number matches the entry's flag, and its URL comes from a
 * request helper fed with stored user info or account data.
 */
package com.elravo.game.ui.page;

import android.text.TextUtils;

import com.elravo.game.api.DeviceMigrateCodeRequest;
import com.elravo.game.api.HelpReviewRequest;
import com.elravo.game.api.MigrateCodeRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;

public final class LoginItemFactory {

    /**
     * In the MenuItem call, flag sits between title and subtitle; the other numbers, empty strings
     * and true are the same for every entry.
     */
    public static MenuItem createItem(String id, String title, String subtitle, int flag, String url) {
        return new MenuItem(
                id,
                title,
                flag,
                subtitle,
                1,
                2,
                "",
                "",
                "",
                "",
                url,
                true
        );
    }

    public static SceneInfo createInheritLoginItem() {
        String url = DeviceMigrateCodeRequest.generateCodeFrom(StoreManager.getInstance().loadUserInfo(), SdkContext.getRuntimeConfig().getMethodDesc(LoginType.INHERIT));
        // Returns null when no URL can be built, so callers must handle a missing item.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new SceneInfo(
                1,
                createItem(
                        "web_inherit_login",
                        "",
                        "",
                        1,
                        url
                )
        );
    }

    public static SceneInfo createInheritGenerateItem(FlowScene flow) {
        String url = MigrateCodeRequest.generateMigrateCode(flow, StoreManager.getInstance().loadUserInfo(), StoreManager.getInstance().loadAccount());
        // Same null rule as above, with the URL built from the flow plus the stored user info and
        // account.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new SceneInfo(
                2,
                createItem(
                        "web_inherit_generate",
                        "",
                        "",
                        2,
                        url
                )
        );
    }

    public static SceneInfo createAuditItem() {
        // Unlike the two items above, this one is returned even when the URL is empty.
        String url = new HelpReviewRequest().getUrl();
        return new SceneInfo(
                4,
                createItem(
                        "web_audit",
                        "",
                        "",
                        4,
                        url
                )
        );
    }
}
