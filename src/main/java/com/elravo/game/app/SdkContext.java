/*
 * Keeps process-wide SDK state in a lazily created singleton: the application context, the device
 * id, debug flags, a memory check result, the SdkSettings and the SessionState. init is called
 * with an Activity. It records the udid, measures device memory and stores the application
 * context. It then initialises AppInfo, hands the options to applyOptions and seeds settings from
 * the stored policy. applyOptions resets the session and refreshes settings when the held options
 * call for an update. restoreState rebuilds options and settings from a saved Bundle, and getUdid
 * asks UDIDLib for an id when none is held.
 */
package com.elravo.game.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elravo.core.logs.Logger;
import com.elravo.core.others.AppInfo;
import com.elravo.core.security.UDIDLib;
import com.elravo.game.GameLanguage;
import com.elravo.game.GameOptions;
import com.elravo.game.PluginHolder;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.store.BitmapCache;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.dynamic.TextLanguage;

public class SdkContext {
   private static SdkContext instance;
   public boolean logEnabled = true;
   public boolean debugEnabled = false;
   /**
    * Written only by init; true unless the memory check below finds too little memory.
    */
   private boolean hasEnoughMemory = true;
   public final SdkSettings settings = new SdkSettings();
   private final SessionState runtimeConfig = new SessionState();
   public Context appContext;
   /**
    * Starts with empty game id and channel, English and debug off, so the accessors below have
    * options to read before init or restoreState replace them.
    */
   public GameOptions gameOptions = new GameOptions("", "").setLanguage(GameLanguage.EN).setDebug(false);
   public String udid;

   private SdkContext() {
   }

   /**
    * Locks on the class object, the same lock init takes for its body, so creation cannot
    * interleave with an init in progress.
    */
   public static SdkContext getInstance() {
      synchronized (SdkContext.class) {
         if (instance == null) {
            instance = new SdkContext();
         }
      }

      return instance;
   }

   /**
    * Encodes a boolean as a string flag, for example true gives "1" and false gives "0".
    */
   public static String toFlag(boolean value) {
      return value ? "1" : "0";
   }

   /**
    * Reads the static field directly, so getInstance must already have created the instance; an
    * application context set earlier is kept.
    */
   public static void attachContext(Activity activity) {
      if (instance.appContext == null) {
         instance.appContext = activity.getApplicationContext();
      }

   }

   public static SessionState getRuntimeConfig() {
      return getInstance().runtimeConfig;
   }

   public static SdkSettings getSettings() {
      return getInstance().settings;
   }

   public static AppInfo getAppInfo() {
      return AppInfo.getInstance();
   }

   public final synchronized void init(Activity activity, String udid, GameOptions options) {
      AlerterLog.debug("SDKContext init");
      synchronized (SdkContext.class) {
         this.udid = udid;
         // "activity" is the system service name that returns the ActivityManager; a null result
         // leaves enoughMemory at true.
         ActivityManager activityManager = (ActivityManager) activity.getSystemService("activity");
         boolean enoughMemory = true;
         if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Sizes are divided by 1,000,000, so 512,000,000 available bytes gives 512, which is
            // above 400 and passes.
            boolean enoughAvailable = memoryInfo.availMem / 1000000L > 400L;
            // Total memory is only reported from API 17 on; older devices fall back to available memory
            enoughMemory = Build.VERSION.SDK_INT >= 17 ? memoryInfo.totalMem / 1000000L > 800L : enoughAvailable;
         }

         this.hasEnoughMemory = enoughMemory;
         this.appContext = activity.getApplicationContext();
         AppInfo.getInstance().init(activity);
         // Runs before Logger.setDebugMode so the logging switch sees the logEnabled value
         // applyOptions may have just set.
         this.applyOptions(options);
         Logger.setDebugMode(this.logEnabled);
         // firstOpen is seeded from the stored policy's isEnabled.
         this.settings.setFirstOpen(StoreManager.getInstance().loadConfig().isEnabled);
         // Passes a null game id when no options were given.
         BitmapCache.getInstance().init(activity, options != null ? options.gameId : null);
      }
   }

   /**
    * A null bundle leaves every field as it is; missing keys fall back to empty ids, the default
    * host and English.
    */
   public final void restoreState(Bundle bundle) {
      AlerterLog.debug("onRestoreInstanceState:enter");
      if (bundle != null) {
         this.udid = bundle.getString("udid", "");
         String gameId = bundle.getString("game_id", "");
         String appChannel = bundle.getString("app_channel", "");
         String host = bundle.getString("host", "https://api.gamesdk.example");
         int language = bundle.getInt("language", GameLanguage.EN.index());
         this.debugEnabled = bundle.getBoolean("debug");
         this.logEnabled = bundle.getBoolean("client_debug");
         this.settings.restore(bundle);
         // The rebuilt options take their debug flag from the restored client_debug value.
         this.gameOptions = (new GameOptions(gameId, appChannel)).setHost(host).setLanguage(GameLanguage.getInstance(language)).setDebug(this.logEnabled);
      }

   }

   /**
    * All refresh work is skipped unless shouldUpdateConfig accepts the new options. Language and
    * host are read from the options already held in gameOptions, and only the oversea flag is read
    * from the argument.
    */
   public final synchronized void applyOptions(GameOptions options) {
      if (this.gameOptions.shouldUpdateConfig(options)) {
         this.runtimeConfig.reset();
         PolicyInfo policyInfo = StoreManager.getInstance().loadConfig();
         this.settings.firstLogin = policyInfo.isEnabled;
         this.settings.hasRequestPermission = policyInfo.isForced;
         this.settings.language = this.gameOptions.language;
         PluginManager.getInstance("NoahGame").updateText(PluginHolder.pluginHandler, TextLanguage.getInstance(this.settings.language.index()));
         AlerterLog.debug("isOversea:" + options.isOverseaGame + ", oversea:" + "https://api-os.gamesdk.example" + ", config.host:" + this.gameOptions.host);
         // Example: with an empty held host and isOverseaGame true, settings get the oversea host;
         // a non-empty held host is used as given.
         if (TextUtils.isEmpty(this.gameOptions.host)) {
            this.settings.setHost(options.isOverseaGame ? "https://api-os.gamesdk.example" : "https://api.gamesdk.example");
         } else {
            this.settings.setHost(this.gameOptions.host);
         }

         this.logEnabled = this.gameOptions.debug;
         this.debugEnabled = this.gameOptions.debug;
      }

   }

   /**
    * Each of these option accessors answers false when no options are held.
    */
   public final boolean isOverseas() {
      GameOptions options = this.gameOptions;
      return options != null && options.isOverseaGame;
   }

   public final boolean isPermissionRequestEnabled() {
      GameOptions options = this.gameOptions;
      if (options == null) {
         return false;
      } else {
         return options.enableRequestPermission;
      }
   }

   public final boolean isHiddenGuest() {
      GameOptions options = this.gameOptions;
      if (options == null) {
         return false;
      } else {
         return options.hiddenGuest;
      }
   }

   /**
    * Fetches and caches a device id through UDIDLib when the held udid is null or empty; this
    * needs appContext to be set.
    */
   public final String getUdid() {
      if (TextUtils.isEmpty(this.udid)) {
         this.udid = UDIDLib.getDeviceId(this.appContext);
      }

      return this.udid;
   }

   public final GameLanguage getCurrentLanguage() {
      AlerterLog.debug("currentLanguage:" + this.settings.language.name());
      return this.settings.language;
   }

   /**
    * Returns an empty string when no options are held.
    */
   public final String getGameId() {
      return this.gameOptions != null ? this.gameOptions.gameId : "";
   }

}
