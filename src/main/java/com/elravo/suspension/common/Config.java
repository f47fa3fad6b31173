/*
 * Holds SDK-wide state for the floating menu in one lazily created instance: host app info, game
 * and channel ids, user credentials, login and display flags, locale settings, a Resources copy
 * for the overlay's language, and the fold and expand menu lists. init or fetch captures app info
 * from an Activity. init also builds the overlay Resources, which updateSuspensionLanguage later
 * rebuilds with a new locale. initConfig and fetchConfig rebuild both menu lists from the login
 * flag, entrances and app info as they stand at the time of the call.
 */
package com.elravo.suspension.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.elravo.suspension.crypto.MenuBuilder;
import com.elravo.suspension.crypto.SuspensionLog;
import com.elravo.suspension.overlay.ItemCallback;
import com.elravo.suspension.overlay.MenuItem;

import java.util.List;
import java.util.Locale;

/***
 * sdk配置信息
 */
public class Config {

    public static final boolean isTest = false;

    private volatile String gameId;

    private volatile String url;

    private volatile String udid;

    private volatile String appChannel = "unknown";

    private volatile String loginChannel = "unknown";

    private volatile String userId;

    private volatile String token;

    private volatile String apiKey;

    private volatile boolean debug = false;

    private volatile String deviceId;//设备唯一id

    private volatile AppInfo2 appInfo;//游戏相关信息

    private volatile boolean fold = true;

    //配置
    private volatile String region = "CN";

    private volatile String language = "zh";

    private volatile boolean login = false;

    private volatile String session = "unknown";//登录session

    /**
     * Built by onCreateSuspension and replaced by updateSuspensionLanguage. It stays null until a
     * non-null context is given, and until then getSuspensionResources falls back to the caller's
     * resources.
     */
    private Resources suspensionResources;//悬浮窗当前语言

    private volatile boolean hideMainMenu = false;

    private volatile boolean mainViewAttach = false;//当前悬浮窗是否处于附加状态

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed Config.
     */
    private static volatile Config instance = null;

    private List<MenuItem> foldDataList;

    private List<MenuItem> expandDataList;

    private Config() {

    }

    public void fetch(Activity context,String udid,String userId,String token){
        // fetch stores its udid argument in deviceId, not in the udid field that init sets and
        // getUdid returns.
        appInfo = new AppInfo2(context);//获取游戏信息
        this.deviceId = udid;
        this.userId = userId;
        this.token = token;
    }

    public void updateConfig(String url, String gameId, String appChannel) {
        this.url = url;
        this.gameId = gameId;
        this.appChannel = appChannel;
    }

    public void updateSession(String session) {
        this.session = session;
    }

    public static Config getInstance() {

        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (Config.class) {
                if (null == instance) {
                    instance = new Config();
                }
            }

        }
        return instance;
    }

    /**
     * 游戏相关初始化
     */
    public void init(Activity context, String gameId, String appChannel, String udid, String url) {

        appInfo = new AppInfo2(context);//获取游戏信息
        this.gameId = gameId;
        this.appChannel = appChannel;
        this.udid = udid;
        this.url = url;
        // Builds the overlay Resources from the same Activity, so updateSuspensionLanguage has a
        // base configuration to copy.
        onCreateSuspension(context);
    }

    /***
     * 悬浮窗相关
     */
    public void onCreateSuspension(Context context) {

        if (context != null) {
            suspensionResources = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        }
    }

    /***
     * 用与更新悬浮窗语言
     */
    public void updateSuspensionLanguage(Locale locale) {
        // Does nothing until onCreateSuspension has created the resources.
        if (suspensionResources != null) {
            // Copies the current configuration so that only the locale changes. The new Resources
            // takes its assets from appInfo.context, so init or fetch must have run first, or
            // appInfo is null here.
            Configuration config = new Configuration(suspensionResources.getConfiguration());
            config.locale = locale; // 设置新的语言环境
            suspensionResources = new Resources(appInfo.context.getAssets(), suspensionResources.getDisplayMetrics(), config);
        }
    }

    /**
     * 构建菜单
     */
    public synchronized void initConfig(List<com.elravo.suspension.floating.Entrance> entrances, ItemCallback itemCallback) {

        // The previous lists are passed back in along with the current login flag. synchronized
        // keeps two rebuilds from interleaving their writes to the two lists.
        foldDataList = MenuBuilder.buildMenuWithAll(login, foldDataList, entrances, itemCallback, appInfo);
        expandDataList = MenuBuilder.buildMenu(login, expandDataList, entrances);
        SuspensionLog.debug("初始化悬浮窗列表数据");
    }

    public synchronized void fetchConfig(List<com.elravo.suspension.floating.Entrance> entrances, ItemCallback itemCallback) {

        foldDataList = MenuBuilder.buildMenuWithAll(login, foldDataList, entrances, itemCallback, appInfo);
        expandDataList = MenuBuilder.buildMenu(login, expandDataList, entrances);
    }

    public String getUrl() {
        return url;
    }

    public String getUdid() {
        return udid;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDebugMode() {
        return debug ? "1" : "0";
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebugMode(boolean debug) {
        SuspensionLog.debug("setDebugMode = " + debug);
        this.debug = debug;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AppInfo2 getAppInfo() {
        if (appInfo == null) {//避免空
            // Returns a new empty AppInfo2 on each call, with empty strings and a null context. It
            // is not stored, so a later init or fetch still sets the real value.
            return new AppInfo2();
        }
        return appInfo;
    }

    public void setIsFold(boolean fole) {
        this.fold = fole;
    }

    public boolean ismIsFold() {
        return fold;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
    
    public String getLanguage() {return language;}

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setIsLogin(boolean login) {
        this.login = login;
        SuspensionLog.debug(login ? "用户已登陆" : "用户已登出");
    }

    public String getSession() {
        return session;
    }

    public void setIsHideMainMenu(boolean hideMainMenu) {
        this.hideMainMenu = hideMainMenu;
    }

    public boolean isHideMainMenu() {
        return hideMainMenu;
    }

    public void setMainViewAttach(boolean mainViewAttach) {
        this.mainViewAttach = mainViewAttach;
    }

    public List<MenuItem> getFoldDataList() {
        return foldDataList;
    }

    public List<MenuItem> getExpandDataList() {
        return expandDataList;
    }

    public boolean getMainViewAttach() {
        return mainViewAttach;
    }

    public Resources getSuspensionResources(Context context) {
        // Before onCreateSuspension has run with a context, the caller's own resources are
        // returned, in that context's configured language.
        return suspensionResources != null ? suspensionResources : context.getResources();
    }

}
