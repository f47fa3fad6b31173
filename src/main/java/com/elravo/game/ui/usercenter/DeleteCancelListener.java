/*
 * Cancel handler of the delete-account dialog; clicking does nothing, leaving the saved account
 * and list unchanged.
 */
package com.elravo.game.ui.usercenter;

import android.content.DialogInterface;

/**
 * 取消删除账号
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final SwitchAccountPage page;

    DeleteCancelListener(SwitchAccountPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
