/*
 * Reacts to taps on saved-account rows of the switch-account page: a login tap starts a quick
 * login, and a delete tap asks for confirmation through a dialog. Both first record the row's
 * type, uid and position on the page, and deleteQuickLoginInfo later reads that uid to know which
 * record to remove.
 */
package com.elravo.game.ui.usercenter;

import android.text.TextUtils;

import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.dialog.ConfirmDialog;
import com.elravo.game.ui.login.AccountListAdapter;

/**
 * （切号页）快速登录列表项的监听器
 */
final class QuickLoginClickListener implements AccountListAdapter.AccountListener {
    final SwitchAccountPage outer;

    /**
     * @param m 外围类
     */
    QuickLoginClickListener(SwitchAccountPage m) {
        outer = m;
    }

    @Override
    public void onLogin(int position, LoginCache info) {
        outer.selectedType = info.loginType;
        outer.selectedKey = info.uid;
        outer.selectedIndex = position;
        // A row with a non-empty sdkToken logs in as TOKEN; otherwise the stored loginType code
        // picks the channel.
        outer.manager.onAction(FlowScene.QUICK_LOGIN, outer.selectedKey,
                TextUtils.isEmpty(info.sdkToken) ? LoginType.fromCode(outer.selectedType) : LoginType.TOKEN);
    }

    @Override
    public void onUnbind(int position, LoginCache info) {
        outer.selectedType = info.loginType;
        outer.selectedKey = info.uid;
        outer.selectedIndex = position;
        if (info == null) return;
        String content = null;
        if (info.nickName != null) {
            StringBuilder nickName = new StringBuilder(info.nickName);
            // The role is appended unless it is empty or "--", e.g. nickname "Ann" with role
            // "Mage" gives "Ann (Mage)"; without a nickname the dialog content stays null.
            if (!TextUtils.isEmpty(info.roleName) && !info.roleName.equals("--")) {
                nickName.append(" (").append(info.roleName).append(")");
            }
            content = nickName.toString();
        }
        ConfirmDialog.showConfirmDialog(outer.activity, LoginType.fromCode(info.loginType),
                content, outer.activity.getString(R.string.noah_game__quick_login_delete_warning),
                outer.activity.getString(R.string.noah_game__confirm_sure),
                new DeleteConfirmListener(outer),
                outer.activity.getString(R.string.noah_game__confirm_cancel),
                new DeleteCancelListener(outer));
    }
}
