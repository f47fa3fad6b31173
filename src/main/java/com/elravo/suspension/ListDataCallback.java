/*
 * Lets the floating window ask for data: SuspensionManager implements onPrefetch as a config fetch
 * without a menu update, and onRefresh as a menu rebuild.
 */
package com.elravo.suspension;

public interface ListDataCallback {
    void onPrefetch();

    void onRefresh();
}
