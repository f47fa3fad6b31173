package com.elravo.game.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.elravo.game.User;
import com.elravo.game.api.AccountBindings;
import com.elravo.game.api.GameConfig;
import com.elravo.game.api.GameConfig.AgeTipsConfig;
import com.elravo.game.api.GameConfig.LoginChannel;
import com.elravo.game.api.GameConfig.LoginTextConfig;
import com.elravo.game.api.GameConfig.ProtocolLink;
import com.elravo.game.api.GameConfig.QuickLoginConfig;
import com.elravo.game.api.GameConfig.ServerListConfig;
import com.elravo.game.api.LoginModeUtils;
import com.elravo.game.api.realname.RealnameGuideInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.ui.region.Country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * Login configuration and per-session flags. applyOptions resets it when the options change.
 */
public final class SessionState {
   public final AtomicBoolean ready = new AtomicBoolean(false);
   private final ArrayList<String> pendingLogs = new ArrayList<>();
   private HashMap<String, AccountBindings> responseCache;
   public AtomicBoolean enabled = new AtomicBoolean(true);
   public AtomicInteger retryCount = new AtomicInteger(0);
   public AtomicBoolean loading = new AtomicBoolean(false);
   public User user;
   public boolean visible = false;
   public ArrayList<Country> loginItems;
   public GameConfig gameConfig;
   private FlowScene currentFlow;
   public String sessionToken;
   public RealnameGuideInfo authHandler;

   public SessionState() {
      this.currentFlow = FlowScene.LOGIN;
      this.sessionToken = "";
   }

   /**
    * JSON array of the codes of the channels that can be offered, in configured order. Returns an
    * empty string when there is no config or channel list.
    */
   public final String getLoginMethodsJson(Context context) {
      if (this.gameConfig != null && this.gameConfig.channels != null) {
         JSONArray methods = new JSONArray();
         int size = this.gameConfig.channels.size();

         for (int i = 0; i < size; ++i) {
            LoginChannel channel = this.gameConfig.channels.get(i);
            // Skip internal types and third-party logins whose app is not installed
            if (channel.type != LoginType.MORE && channel.type != LoginType.INHERIT && channel.type != LoginType.TOKEN && channel.type != LoginType.UNKNOWN && (channel.type != LoginType.WECHAT || ThirdPartyUtils.isWeChatInstalled(context)) && (channel.type != LoginType.VK || ThirdPartyUtils.isVkInstalled(context)) && (channel.type != LoginType.QQ || ThirdPartyUtils.isQqInstalled(context)) && channel.enabled) {
               // Channels with enabled false were also skipped by the condition above.
               methods.put(channel.type.code);
            }
         }

         try {
            return methods.toString();
         } catch (Exception e) {
            return "";
         }
      } else {
         return "";
      }
   }

   /**
    * Only a null type returns early. Any other type requires gameConfig and channelsByType to be
    * set.
    */
   public final String getMethodLabel(boolean useChannelIcon, LoginType type) {
      if (type == null) {
         return null;
      } else {
         LoginChannel channel = this.gameConfig.channelsByType.get(type);
         // useChannelIcon reads channelIcon, otherwise icon. Neither falls back to the other.
         if (useChannelIcon) {
            if (channel != null && channel.channelIcon != null) {
               return channel.channelIcon.text;
            }
         } else if (channel != null && channel.icon != null) {
            return channel.icon.text;
         }

         return null;
      }
   }

   public final ArrayList<String> getMethodTags(LoginType type) {
      return this.gameConfig != null && this.gameConfig.channelsByType != null && this.gameConfig.channelsByType.get(type) != null ? this.gameConfig.channelsByType.get(type).permissions : null;
   }

   public final synchronized void addLog(String log) {
      if (!TextUtils.isEmpty(log)) {
         this.pendingLogs.add(log);
      }

   }

   /**
    * The map is created on the first put. A later put under the same key replaces the earlier
    * response.
    */
   public final synchronized void putResponse(String key, AccountBindings response) {
      if (this.responseCache == null) {
         this.responseCache = new HashMap<>();
      } else {
         this.responseCache.remove(key);
      }

      this.responseCache.put(key, response);
   }

   public final void setReady(boolean value) {
      this.ready.set(value);
   }

   public final boolean hasConfig() {
      return this.gameConfig != null;
   }

   /**
    * Before any put this returns a new empty AccountBindings. Afterwards an unknown key returns
    * null.
    */
   public final synchronized AccountBindings getResponse(String key) {
      return this.responseCache == null ? new AccountBindings() : this.responseCache.get(key);
   }

   /**
    * Same precondition as getMethodLabel. A colour string that cannot be parsed gives null instead
    * of an exception.
    */
   public final Integer getMethodColor(boolean useChannelIcon, LoginType type) {
      if (type == null) {
         return null;
      } else {
         LoginChannel channel = this.gameConfig.channelsByType.get(type);
         if (useChannelIcon) {
            if (channel != null && channel.channelIcon != null && !TextUtils.isEmpty(channel.channelIcon.color)) {
               try {
                  return Color.parseColor(channel.channelIcon.color);
               } catch (Exception e) {
                  return null;
               }
            }
         } else if (channel != null && channel.icon != null && !TextUtils.isEmpty(channel.icon.color)) {
            try {
               return Color.parseColor(channel.icon.color);
            } catch (Exception e) {
               return null;
            }
         }

         return null;
      }
   }

   /**
    * Returns an empty list without config or channel. With config present, channelsByType must be
    * set.
    */
   public final synchronized ArrayList<ProtocolLink> getMethodSteps(LoginType type) {
      return this.gameConfig != null && this.gameConfig.channelsByType.get(type) != null ? this.gameConfig.channelsByType.get(type).protocols : new ArrayList<>();
   }

   /**
    * Returns the live list, so callers see later additions and must not rely on holding the lock
    * while iterating.
    */
   public final synchronized ArrayList<String> getLogs() {
      return this.pendingLogs;
   }

   /**
    * Clears only config and visibility. User, token, logs and cached responses survive.
    */
   public final synchronized void reset() {
      this.gameConfig = null;
      this.visible = false;
      StoreManager.getInstance();
      StoreManager.clearInstance();
   }

   /**
    * UNKNOWN, TOKEN and MORE always count as enabled. Other types need a configured channel marked
    * enabled.
    */
   public final boolean isMethodEnabled(LoginType type) {
      if (LoginType.UNKNOWN != type && LoginType.TOKEN != type && LoginType.MORE != type) {
         return this.gameConfig != null && this.gameConfig.channelsByType != null && this.gameConfig.channelsByType.get(type) != null ? this.gameConfig.channelsByType.get(type).enabled : false;
      } else {
         return true;
      }
   }

   /**
    * Returns the channel's url field, or null when config or channel is missing.
    */
   public final String getMethodDesc(LoginType type) {
      if (this.gameConfig == null) {
         return null;
      }
      LoginChannel channel = this.gameConfig.channelsByType.get(type);
      return channel == null ? null : channel.url;
   }

   public final boolean isPolicyAccepted() {
      return this.gameConfig == null ? false : LoginModeUtils.ModeChecker.isSecondStyle(this.gameConfig.loginPageStyle);
   }

   public final String getMethodHint(LoginType type) {
      return type != null && this.gameConfig != null && this.gameConfig.channelsByType.get(type) != null && this.gameConfig.channelsByType.get(type).icon != null ? this.gameConfig.channelsByType.get(type).icon.bindText : null;
   }

   /**
    * Required as soon as firstLogin is false. With config present, loginStyle 2 also requires it.
    */
   public final boolean isLoginRequired() {
      if (this.gameConfig == null) {
         return !SdkContext.getSettings().firstLogin;
      } else {
         return !SdkContext.getSettings().firstLogin || this.gameConfig.loginStyle == 2;
      }
   }

   /**
    * Without config these getters return fresh defaults or false. With config they return its
    * fields as stored, which may be null.
    */
   public final ServerListConfig getDisplayConfig() {
      return this.gameConfig == null ? new ServerListConfig() : this.gameConfig.serverList;
   }

   public final QuickLoginConfig getButtonConfig() {
      return this.gameConfig == null ? new QuickLoginConfig(false, false) : this.gameConfig.quickLoginConfig;
   }

   public final AgeTipsConfig getAgreementConfig() {
      return this.gameConfig == null ? new AgeTipsConfig(false, "", "", "") : this.gameConfig.ageTips;
   }

   public final boolean isAutoLogin() {
      return this.gameConfig == null ? false : this.gameConfig.unbindAccountEnabled;
   }

   public final ArrayList<LoginChannel> getMethods() {
      return this.gameConfig == null ? new ArrayList<>() : this.gameConfig.channels;
   }

   public final LoginTextConfig getBaseConfig() {
      // Unlike the neighbouring getters, this one returns null without config.
      return this.gameConfig == null ? null : this.gameConfig.textConfig;
   }

   public final boolean isFallbackEnabled() {
      return this.gameConfig == null ? false : this.gameConfig.securityEmailEnabled;
   }

   public final ArrayList<ProtocolLink> getSteps() {
      return this.gameConfig == null ? new ArrayList<>() : this.gameConfig.protocols;
   }
}
