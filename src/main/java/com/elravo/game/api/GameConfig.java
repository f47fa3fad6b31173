/*
 * Holds the game's server-provided login and UI configuration and fills it from JSON. applyConfig
 * is the entry point: it reads game_config, sets flags and styles, and calls parseChannel for each
 * known login provider. parseChannel builds a LoginChannel and registers it through putChannel.
 * Channels end up in three views: a map keyed by type, a list later sorted by display priority,
 * and channelOrder sorted by login priority. Whitelists and server domains are appended to on each
 * call, while protocols and the top-level flags and styles are reassigned.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameConfig {

    /**
     * Protocol links from game_config.login, replaced wholesale by each applyConfig call.
     */
    public ArrayList<ProtocolLink> protocols = new ArrayList<ProtocolLink>();
    /**
     * Latest channel for each type; putChannel replaces an earlier entry of the same type.
     */
    public HashMap<LoginType,LoginChannel> channelsByType = new HashMap<LoginType,LoginChannel>();

    public ArrayList<String> jsBridgeWhitelist = new ArrayList<String>();
    /**
     * Every parsed channel in parse order, then sorted by ascending priority at the end of
     * applyConfig.
     */
    public ArrayList<LoginChannel> channels = new ArrayList<LoginChannel>();
    /**
     * Login types ordered by ascending loginPriority.
     */
    public ArrayList<LoginType> channelOrder = new ArrayList<LoginType>();
    public String countryCodes;
    public String countryCodesHash;
    public ArrayList<String> urlSchemeWhitelist = new ArrayList<String>();
    public boolean securityEmailEnabled;
    public int restoreType;
    public ServerListConfig serverList = new ServerListConfig();
    public boolean initialized = false;
    public QuickLoginConfig quickLoginConfig = new QuickLoginConfig(false,false);
    public boolean debugMode;
    public boolean verifyStatus;
    public boolean apiLogout;
    public AgeTipsConfig ageTips;
    public LoginTextConfig textConfig;
    /**
     * These initial values hold only until applyConfig runs; after it, a missing game_config or
     * key sets each of these three to 1.
     */
    public int loginStyle = 1;
    public int loginPageStyle = 1;
    public int persistence = 2;
    public boolean unbindAccountEnabled;
    public boolean bindGuideEnabled;

    /**
     * Registers a channel in all three views; the channel must be fully built first, because its
     * place in channelOrder is read from its loginPriority.
     */
    private void putChannel(final LoginType type, final LoginChannel channel) {
        channelsByType.remove(type);
        channelsByType.put(type,channel);

        channels.add(channel);

        // Removing the type first keeps it from appearing twice in channelOrder when the same type
        // is parsed again.
        channelOrder.remove(type);

        // keep channelOrder sorted by ascending login priority
        int index = 0;
        for (int i = 0; i < channelOrder.size(); i++) {
            final LoginChannel c = channelsByType.get(channelOrder.get(i));
            if (c == null) {
                continue;
            }

            // The scan stops at the first channel with a strictly higher loginPriority, so ties go
            // after existing equals; e.g. priorities [0, 5, 5, 9] and a new 5 give index 3,
            // between the second 5 and the 9.
            if (channel.loginPriority < c.loginPriority) {
                break;
            }

            index++;
        }
        channelOrder.add(index,type);
    }

    /**
     * Builds a LoginChannel from one provider's JSON and registers it; an absent provider object
     * adds nothing.
     */
    private void parseChannel(final JSONObject json, final LoginType type) {
        if (json == null) {
            return;
        }

        final String apiType = json.optString("api_type",null);

        // A channel is enabled only if the JSON does not turn it off (missing means on) and
        // ThirdPartyUtils reports the provider available for this app and api_type; LoginChannel
        // may clear the flag further.
        final boolean enabled = json.optBoolean("enable",true) &&
                                ThirdPartyUtils.isAvailable(SdkContext.getInstance().appContext,type,apiType);

        final String url = json.optString("url",null);

        // priority orders the channels list, with missing meaning -1 so it sorts first;
        // login_priority orders channelOrder, with missing meaning 0.
        final int priority = json.optInt("priority",-1);
        final int loginPriority = json.optInt("login_priority",0);
        final String helpUrl = json.optString("help_url","");
        final JSONObject iconJson = json.optJSONObject("icon");
        final JSONObject channelIconJson = json.optJSONObject("channel_icon");

        // For mobile login the country-code array is kept as JSON text with its hash and also
        // persisted through StoreManager, with the hash in the stored link and the codes in
        // content.
        if (LoginType.MOBILE == type) {
            JSONArray ccs = json.optJSONArray("country_codes");
            if (ccs != null) {
                countryCodes = ccs.toString();
                countryCodesHash = json.optString("country_codes_hash");
                PolicyInfo pi = StoreManager.getInstance().loadConfig();
                pi.link = countryCodesHash;
                pi.content = countryCodes;
                StoreManager.getInstance().saveConfig(pi);
            }
        }

        // The icon styles stay null when the provider has no matching object, so readers of
        // LoginChannel must check for null.
        IconStyle iconStyle = null;
        if (iconJson != null) {
            iconStyle = new IconStyle(
                    iconJson.optString("background",null),
                    iconJson.optString("color",null),
                    iconJson.optString("text",null),
                    iconJson.optString("bind_text",null),
                    iconJson.optString("small",null));
        }

        ChannelIconStyle channelIconStyle = null;
        if (channelIconJson != null) {
            channelIconStyle = new ChannelIconStyle(
                    channelIconJson.optString("background",null),
                    channelIconJson.optString("color",null),
                    channelIconJson.optString("text",null),
                    channelIconJson.optString("small",null));
        }

        final ArrayList<ProtocolLink> protocols = parseProtocols(json);

        final LoginChannel channel = new LoginChannel(
            type,
            enabled,
            url,
            iconStyle,
            channelIconStyle,
            apiType,
            priority,
            loginPriority,
            helpUrl,
            protocols);

        // Empty or missing permission entries are skipped.
        final JSONArray perms = json.optJSONArray("permissions");
        if (perms != null) {
            final int len = perms.length();
            for (int i = 0; i < len; i++) {
                final String perm = perms.optString(i);
                if (TextUtils.isEmpty(perm)) {
                    continue;
                }
                channel.addPermission(perm);
            }
        }

        putChannel(type,channel);
    }

    /**
     * Returns an empty list, never null, for a null object or a missing protocols array; entries
     * lacking a name or url are dropped.
     */
    private static ArrayList<ProtocolLink> parseProtocols(final JSONObject json) {
        final ArrayList<ProtocolLink> ret = new ArrayList<ProtocolLink>();
        if (json == null) {
            return ret;
        }

        final JSONArray protocols = json.optJSONArray("protocols");
        if (protocols != null) {
            final int len = protocols.length();
            for (int i = 0; i < len; i++) {
                final JSONObject protocol = protocols.optJSONObject(i);
                if (protocol == null) {
                    continue;
                }

                final String name = protocol.optString("name",null);
                final String url = protocol.optString("url",null);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                    continue;
                }

                ret.add(new ProtocolLink(name,url));
            }
        }

        return ret;
    }

    /**
     * Parses a config response and updates this object. Any exception is logged and swallowed, and
     * fields assigned before the failure keep their new values.
     */
    public final void applyConfig(final JSONObject json) {
        try {
            // When game_config is missing, every section below is null, so only the flag and style
            // fallbacks are applied.
            final JSONObject config = json.optJSONObject("game_config");

            final JSONObject text = (config != null)?
                    config.optJSONObject("text"):null;
            final JSONObject account = (config != null)?
                    config.optJSONObject("account_type"):null;
            final JSONObject serverList = (config != null)?
                    config.optJSONObject("server_list"):null;
            final JSONObject quickLoginInfo = (config != null)?
                    config.optJSONObject("quick_login"):null;
            final JSONObject securityEmailInfo = (config != null)?
                    config.optJSONObject("security_email"):null;
            final JSONObject ageInfo = (config != null)?
                    config.optJSONObject("age_tips"):null;
            final JSONArray jsbridgeWhitelist = (config != null)?
                    config.optJSONArray("jsbridge_whitelist"):null;
            final JSONArray urlschemeWhitelist = (config != null)?
                    config.optJSONArray("urlscheme_whitelist"):null;

            protocols = parseProtocols((config != null)? config.optJSONObject("login"):null);

            // Without game_config all three flags are false, including verifyStatus, whose
            // in-config default is true.
            debugMode = config != null && config.optBoolean("debug_mode",false);
            verifyStatus = config != null && config.optBoolean("verify_status",true);
            apiLogout = config != null && config.optBoolean("api_logout",false);
            loginStyle = (config != null)? config.optInt("login_style",1):1;
            loginPageStyle = (config != null)? config.optInt("login_page_style",1):1;

            // persistence falls back to 1 here, not to the field's initial 2.
            persistence = (config != null)? config.optInt("persistence",1):1;
            // The security email fields keep their previous values when the section is absent.
            if (securityEmailInfo != null) {
                securityEmailEnabled = securityEmailInfo.optBoolean("enable", false);
                restoreType = securityEmailInfo.optInt("restore_type", 1);
            }
            if (text != null) {
                textConfig = new LoginTextConfig(
                        text.optString("bind_user_description"),
                        text.optString("switch_account_description"),
                        text.optString("load_user_confirm"),
                        text.optString("switch_other_accounts"),
                        text.optString("switch_recent_accounts")
                );
            }
            // Providers are parsed in this fixed order, which decides ties both in channelOrder
            // and, because the later list sort is stable, in channels.
            if (account != null) {
                parseChannel(account.optJSONObject("google"),LoginType.GOOGLE);
                parseChannel(account.optJSONObject("facebook"),LoginType.FACEBOOK);
                parseChannel(account.optJSONObject("twitter"),LoginType.TWITTER);
                parseChannel(account.optJSONObject("line"),LoginType.LINE);
                parseChannel(account.optJSONObject("wechat"),LoginType.WECHAT);
                parseChannel(account.optJSONObject("qq"),LoginType.QQ);
                parseChannel(account.optJSONObject("guest"),LoginType.GUEST);
                parseChannel(account.optJSONObject("migrate_code"),LoginType.INHERIT);
                parseChannel(account.optJSONObject("mobile"),LoginType.MOBILE);
                parseChannel(account.optJSONObject("noah"),LoginType.NOAH);
                parseChannel(account.optJSONObject("vk"),LoginType.VK);

                JSONObject unbindAccountJson = account.optJSONObject("unbind_account");
                if (unbindAccountJson != null) {
                    unbindAccountEnabled = unbindAccountJson.optBoolean("enable",false);
                }
            }

            // Sorts channels by ascending priority; e.g. priorities 3, -1, 1 end as -1, 1, 3.
            Collections.sort(channels, new Comparator<LoginChannel>() {
                @Override
                public int compare(LoginChannel loginChannel, LoginChannel t1) {
                    return loginChannel.priority - t1.priority;
                }
            });

            // expire and version are overwritten, while domains are appended to the existing list,
            // so repeated calls accumulate them; empty entries are skipped.
            if (serverList != null) {
                this.serverList.expire = serverList.optLong("expire");
                this.serverList.version = serverList.optString("version");

                final JSONArray domains = serverList.optJSONArray("domains");
                if (domains != null) {
                    final int len = domains.length();
                    for (int i = 0; i < len; i++) {
                        final String domain = domains.optString(i);
                        if (TextUtils.isEmpty(domain)) {
                            continue;
                        }
                        this.serverList.domains.add(domain);

                    }
                }
            }

            // Both whitelists use the same skip-empty rule, and each is appended to its existing
            // list.
            if (jsbridgeWhitelist != null) {
                final int len = jsbridgeWhitelist.length();
                for (int i = 0; i < len; i++) {
                    final String domain = jsbridgeWhitelist.optString(i);
                    if (TextUtils.isEmpty(domain)) {
                        continue;
                    }
                    jsBridgeWhitelist.add(domain);
                }
            }

            if (urlschemeWhitelist != null) {
                final int len = urlschemeWhitelist.length();
                for (int i = 0; i < len; i++) {
                    final String scheme = urlschemeWhitelist.optString(i);
                    if (TextUtils.isEmpty(scheme)) {
                        continue;
                    }
                    urlSchemeWhitelist.add(scheme);
                }
                AlerterLog.debug("scheme whitelist:"+urlSchemeWhitelist.toString());
            }

            // quickLoginConfig is replaced only when the section is present; otherwise the
            // previous or initial disabled config stays.
            if (quickLoginInfo != null) {
                boolean quickLoginEnabled = quickLoginInfo.optBoolean("enable",false);
                boolean showHost = quickLoginInfo.optBoolean("show_host",false);
                quickLoginConfig = new QuickLoginConfig(quickLoginEnabled,showHost);

            }

            // icon_url and intro_url go to the iconUrl and introUrl fields; ageTips stays null
            // until a config with this section is applied.
            if (ageInfo != null) {
                boolean enabled = ageInfo.optBoolean("enable",false);
                String level = ageInfo.optString("age_level");
                String minorTry = ageInfo.optString("icon_url");
                String adultTry = ageInfo.optString("intro_url");
                ageTips = new AgeTipsConfig(enabled,level,minorTry,adultTry);
            }
        } catch (Exception e) {
            AlerterLog.logException(e);
        }
    }

    /**
     * Display strings from game_config.text; each is empty when its key is missing.
     */
    public static final class LoginTextConfig {
        public final String bindUserDescription;
        public final String switchAccountDescription;
        public final String loadUserConfirm;
        public final String switchOtherAccounts;
        public final String switchRecentAccounts;

        public LoginTextConfig(String bindUserDescription, String switchAccountDescription,
                               String loadUserConfirm, String switchOtherAccounts, String switchRecentAccounts) {
            this.bindUserDescription = bindUserDescription;
            this.switchAccountDescription = switchAccountDescription;
            this.loadUserConfirm = loadUserConfirm;
            this.switchOtherAccounts = switchOtherAccounts;
            this.switchRecentAccounts = switchRecentAccounts;
        }
    }

    /**
     * One login provider's settings; only permissions can change after construction, through
     * addPermission.
     */
    public static final class LoginChannel {
        public final LoginType type;
        public final boolean enabled;
        public final ArrayList<String> permissions;
        public final String url;
        public final IconStyle icon;
        public final ChannelIconStyle channelIcon;
        public final String apiType;
        public final int priority;
        public final int loginPriority;
        public final String helpUrl;
        public final ArrayList<ProtocolLink> protocols;

        public LoginChannel(final LoginType type, final boolean enabled,
                            final String url,
                            final IconStyle icon,
                            final ChannelIconStyle channelIcon,
                            final String apiType,
                            final int priority,
                            final int loginPriority,
                            final String helpUrl,
                            final ArrayList<ProtocolLink> protocols)
        {
            this.type = type;
            // The incoming enabled flag is also cleared when the game options forbid this type's
            // code, except for guest login, which is never forbidden this way.
            this.enabled = enabled && (type.code == LoginType.GUEST.code || !SdkContext.getInstance().gameOptions.forbidChannels.contains(type.code));
            this.permissions = new ArrayList<String>();
            this.url = url;
            this.icon = icon;
            this.channelIcon = channelIcon;
            this.apiType = apiType;
            this.priority = priority;
            this.loginPriority = loginPriority;
            this.helpUrl = helpUrl;
            this.protocols = protocols;
        }

        public final void addPermission(final String permission) {
            if (TextUtils.isEmpty(permission)) {
                return;
            }
            this.permissions.add(permission);
        }
    }

    /**
     * hasSmall and hasBackground are computed once in the constructor from whether those strings
     * are non-empty.
     */
    public static final class ChannelIconStyle {
        public final String background;
        public final String color;
        public final String text;
        public final String small;
        public final boolean hasSmall;
        public final boolean hasBackground;
        public ChannelIconStyle(final String background, final String color, final String text, final String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.small = small;
            this.hasSmall = !TextUtils.isEmpty(small);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }

    /**
     * Same derived flags as ChannelIconStyle, with an extra bindText string.
     */
    public static final class IconStyle {
        public final String background;
        public final String color;
        public final String text;
        public final String bindText;
        public final String small;
        public final boolean hasSmall;
        public final boolean hasBackground;
        public IconStyle(final String background, final String color, final String text, final String bindText, final String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.bindText = bindText;
            this.small = small;
            this.hasSmall = !TextUtils.isEmpty(small);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }

    /**
     * Server-list section; before any config, expire is 0 and version and domains are empty.
     */
    public static final class ServerListConfig {
        public long expire = 0;
        public String version = "";
        public ArrayList<String> domains = new ArrayList<String>();
    }

    public static final class ProtocolLink {
        public final String name;
        public final String url;
        public ProtocolLink(final String name, final String url) {
            this.name = name;
            this.url = url;
        }
    }

    public static final class QuickLoginConfig {
        public boolean enabled;
        public boolean showHost;

        public QuickLoginConfig(boolean enabled, boolean showHost) {
            this.enabled = enabled;
            this.showHost = showHost;
        }
    }

    /**
     * Age-tip settings; all fields stay mutable after construction.
     */
    public static final class AgeTipsConfig {
        public boolean enabled;
        public String ageLevel;
        public String iconUrl;
        public String introUrl;

        public AgeTipsConfig(boolean enabled, String ageLevel, String iconUrl, String introUrl) {
            this.enabled = enabled;
            this.ageLevel = ageLevel;
            this.iconUrl = iconUrl;
            this.introUrl = introUrl;
        }
    }
}
