/*
 * Keeps one process-wide instance that opens per-game preference stores on first use and forwards
 * reads and writes to them. getInstance refreshes appId from the SDK context on every call.
 * ensureStore creates the store for a numeric type with the current appId only when that store is
 * missing: 0 config, 1 device, 2 login accounts, 3 host, 4 quick login sessions. Saving an account
 * writes to both the session and account stores, then clears the first-login flag if it is still
 * set.
 */
package com.elravo.game.store;

import android.text.TextUtils;

import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SdkSettings;
import com.elravo.game.flows.bean.AccountRecord;
import com.elravo.game.flows.bean.BaseLoginInfo;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.flows.bean.UserRecord;

/**
 * Root store facade — manages lifecycle and delegates to sub-stores.
 * Sub-stores are lazily initialized and keyed by appId.
 *
 * @noinspection ALL
 */
public class StoreManager {


    public QuickLoginStore sessionStore;

    public LoginPreference accountCache;

    public HostPreference authCache;

    public DevicePreference userCache;

    private GameConfigPreference configCache;

    private String appId;

    private static StoreManager instance;

    private StoreManager() {
    }

    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    instance = new StoreManager();
                }
            }
        }

        // This runs on every call, not only on creation, so stores opened later use the current
        // game id while stores already open keep the id they were created with.
        instance.appId = SdkContext.getInstance().getGameId();
        return instance;
    }

    public static void clearInstance() {
        // The next getInstance builds a fresh instance with no stores opened.
        instance = null;
    }

    public static boolean isLoggedIn() {
        LoginInfo info = StoreManager.getInstance().loadAccount();
        UserRecord userInfo = StoreManager.getInstance().loadUserInfo();
        // Logged in means a saved account with its required fields plus a user record with a
        // non-empty userId.
        return info != null && info.hasRequiredFields() && userInfo != null && !TextUtils.isEmpty(userInfo.userId);
    }

    private void clearPendingLogout() {
        SdkSettings settings = SdkContext.getSettings();
        // Only on the first login: the config's isEnabled is turned off, firstLogin is cleared and
        // the config is saved, so LoginFlow stops sending later logins to the login page.
        if (settings.firstLogin) {
            ensureStore(0);
            PolicyInfo info = configCache.getConfig();
            info.isEnabled = false;
            settings.firstLogin = false;
            configCache.saveConfig(info);
        }
    }

    /**
     * synchronized lets only one thread at a time check and create a store, so a missing store is
     * created once. The config store is also recreated when its game id is empty. Types outside 0
     * to 4 do nothing.
     */
    public final synchronized void ensureStore(int type) {
        if (type == 0) {
            if (configCache == null || configCache.isGameIdEmpty()) {
                configCache = new GameConfigPreference(SdkContext.getInstance().appContext, appId);
            }
            return;
        }

        switch (type) {
            case 1:
                if (userCache == null) {
                    userCache = new DevicePreference(SdkContext.getInstance().appContext, appId);
                }
                break;
            case 2:
                if (accountCache == null) {
                    accountCache = new LoginPreference(SdkContext.getInstance().appContext, appId);
                }
                break;
            case 3:
                if (authCache == null) {
                    authCache = new HostPreference(SdkContext.getInstance().appContext, appId);
                }
                break;
            case 4:
                if (sessionStore == null) {
                    sessionStore = QuickLoginStore.getInstance(SdkContext.getInstance().appContext, appId);
                }
            default:
                break;
        }
    }

    // ---- Session store delegates ----

    public final LoginCache loadSession(String accountToken) {
        ensureStore(4);
        return sessionStore.getCachedRecord(accountToken);
    }

    public final void saveAccount(final LoginInfo loginInfo) {
        ensureStore(4);
        sessionStore.saveAccount(loginInfo);

        ensureStore(2);
        accountCache.saveAccount(loginInfo);

        // This runs after both stores hold the account, so the first-login flag is cleared only
        // once the account is saved.
        clearPendingLogout();
    }

    public final void removeAccount(final String accountToken) {
        // The account is dropped from both the session store and the account store, matching where
        // saveAccount writes it.
        ensureStore(4);
        sessionStore.delete(accountToken);

        ensureStore(2);
        accountCache.removeAccount(accountToken);
    }

    // ---- Account store delegates ----

    public final LoginInfo loadAccount() {
        ensureStore(2);
        return accountCache.loadAccount();
    }

    public final BaseLoginInfo loadAccountDetail() {
        ensureStore(2);
        return accountCache.accountStore.loadAccount();
    }

    public final LoginInfo loadLastAccount() {
        ensureStore(2);
        return accountCache.markExpired();
    }

    public final void saveAccountKey(String token) {
        ensureStore(2);
        accountCache.removeToken(token);
    }

    public final void clearAccounts() {
        ensureStore(2);
        accountCache.clear();
    }

    // ---- Device / User info delegates ----

    public final UserRecord loadUserInfo() {
        ensureStore(1);
        return userCache.getDevice();
    }

    public final void clearUserInfo() {
        ensureStore(1);
        userCache.clear();
    }

    // ---- Game config delegates ----

    public final PolicyInfo loadConfig() {
        ensureStore(0);
        return configCache.getConfig();
    }

    public final void saveConfig(final PolicyInfo info) {
        ensureStore(0);
        configCache.saveConfig(info);
    }

    // ---- Auth store delegates ----

    public final AccountRecord loadAuthInfo() {
        ensureStore(3);
        return authCache.getHost();
    }

    public final void clearAuth() {
        ensureStore(3);
        authCache.clear();
    }

    // ---- Misc ----

    public final QuickLoginStore newSessionStore() {
        // Returns the store from QuickLoginStore.getInstance without keeping it in sessionStore.
        return QuickLoginStore.getInstance(SdkContext.getInstance().appContext, appId);
    }
}
