/*
 * Returns friend and invite results to the game: lists of invitees, inviters and friends, the
 * player's own account, an apply result and the isDaren update.
 */
package com.elravo.sdk.base;

import java.util.List;

/** Game callback of the channel layer. */
public interface QueryFriendListener {
    void onApplyFriendFinished(boolean success);
    void onInviteFriendListFinished(List<String> list);
    void onInviterListFinished(List<AccountInfo> list);
    void onQueryFriendListFinished(List<AccountInfo> list);
    void onQueryFriendListInGameFinished(List<AccountInfo> list);
    void onQueryAvailablesInviteesFinished(List<AccountInfo> list);
    void onQueryMyAccountFinished(AccountInfo info);
    void onIsDarenUpdated(boolean updated);
}
