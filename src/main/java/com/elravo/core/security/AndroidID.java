/*
 * Returns a per-game value kept in persistent storage, creating it with UDIDLib.initUDID on first
 * use and saving it under the game id so later calls read it back. Both storage backends of the
 * inner Store answer getUDID with the same hex MD5 digest of the KEY constant.
 */
package com.elravo.core.security;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.core.logs.LoggingCore;
import com.elravo.core.storage.ExtFileStore;
import com.elravo.core.storage.PersistenceStore;
import com.elravo.core.storage.SecuritySharedPreference;

class AndroidID {

    private static final String FILE_NAME = "noah.game.device";

    private static final String KEY = "device3247353318869876128";

    private final Context mContext;

    private final String mGameId;

    private final Store mStore;

    AndroidID(Context applicationContext, String gameId) {
        this.mContext = applicationContext;
        this.mGameId = gameId;
        mStore = new Store();
    }

    /**
     * A null or empty stored value counts as missing, so a new value is generated and saved.
     */
    String getKey() {
        final String key = mStore.read(mGameId);
        LoggingCore.detail("get>>>>>>>>>" + key);
        return TextUtils.isEmpty(key) ? saveKey() : key;
    }

    /**
     * The new value is stored under the game id, so later getKey calls return it instead of
     * generating again.
     */
    private String saveKey() {
        final String key = UDIDLib.initUDID(mContext);
        mStore.save(mGameId, key);
        LoggingCore.detail("save>>>>>>>>>" + key);
        return key;
    }

    /**
     * Both backends are built with the same game id and FILE_NAME.
     */
    private class Store extends PersistenceStore<SecuritySharedPreference> {

        @Override
        protected ExtFileStore getExtFileStore() {
            return new ExtFileStore(mContext, mGameId, FILE_NAME, false) {
                @Override
                public String getUDID(Context context) {
                    return SecurityUtils.hexlify(SecurityUtils.md5(KEY.getBytes()));
                }
            };

        }

        @Override
        protected SecuritySharedPreference getInnerStore() {
            return new SecuritySharedPreference(mContext, mGameId, FILE_NAME) {
                @Override
                public String getUDID(Context context) {
                    return SecurityUtils.hexlify(SecurityUtils.md5(KEY.getBytes()));
                }
            };
        }

    }


}
