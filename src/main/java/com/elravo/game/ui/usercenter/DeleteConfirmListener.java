/*
 * Confirm handler of the delete-account dialog; it deletes the account last picked on the page,
 * whose key QuickLoginClickListener stored in selectedKey.
 */
package com.elravo.game.ui.usercenter;

import android.content.DialogInterface;

/**
 * 确认删除账号
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SwitchAccountPage page;

    DeleteConfirmListener(SwitchAccountPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        page.deleteQuickLoginInfo();
    }
}
