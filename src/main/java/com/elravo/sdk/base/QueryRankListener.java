/*
 * Returns a rank query's account list, and whether rank or achievement updates succeeded.
 */
package com.elravo.sdk.base;

import java.util.List;

/** Game callback of the channel layer. */
public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> list);
    void onUpdateAchievement(boolean success);
    void onUpdateRankFinished(boolean success);
}
