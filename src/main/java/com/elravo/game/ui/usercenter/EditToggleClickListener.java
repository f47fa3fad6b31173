/*
 * Toggles the switch-account page between its collapsed list and its edit mode when the edit
 * button is tapped.
 */
package com.elravo.game.ui.usercenter;

import android.view.View;

import com.elravo.core.others.CustomClickListener;
import com.elravo.game.ui.login.AccountListAdapter;

/**
 * （切号页）点击编辑按钮的监听器
 */
final class EditToggleClickListener extends CustomClickListener {
    final SwitchAccountPage outer;

    /**
     * @param m 外围类
     */
    EditToggleClickListener(SwitchAccountPage m) {
        outer = m;
    }

    @Override
    protected void onCustomClick(View v) {
        // IDLE and PENDING both enter edit mode (BOUND), while BOUND returns to the collapsed IDLE
        // list; any other value is ignored.
        switch (outer.viewState) {
            case AccountListAdapter.AccountState.IDLE:
            case AccountListAdapter.AccountState.PENDING:
                outer.expandQuickLogin();
                break;
            case AccountListAdapter.AccountState.BOUND:
                outer.collapseQuickLogin();
                break;
        }
    }
}
