/*
 * Decides whether each third-party login can be offered on this device and build. The checks
 * combine three signals: whether an SDK class can be loaded by name, whether the app's manifest
 * meta-data carries the needed keys, and a minimum Android API level. isAvailable dispatches to
 * these helpers by login type, and separate public methods report whether specific apps are
 * installed. getGoogleWebClientId is also used by the Google login to request a server auth code.
 */
package com.elravo.game.thirdapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.elravo.game.GameUtils;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.AlerterLog;

public final class ThirdPartyUtils {

    /**
     * True only when both classes load; classExists logs each failure.
     */
    public static boolean isProtocolAvailable() {
        boolean result = true;
        result = result && classExists("com.elravo.sdk.base.utils.ResUtils");
        result = result && classExists("com.elravo.sdk.external.protocol.ProtocolManager");
        AlerterLog.debug(String.format("Protocol: isUserProtocolAvailable, %s", result));
        return result;
    }

    /**
     * A null context or type gives false. MOBILE, NOAH, INHERIT, UNKNOWN and GUEST need nothing
     * and give true. configId matters only for GOOGLE.
     */
    public static boolean isAvailable(Context context, LoginType loginType, String configId) {
        if (context == null || loginType == null) {
            return false;
        }
        switch (loginType) {
            case MOBILE:
            case NOAH:
            case INHERIT:
            case UNKNOWN:
            case GUEST:
                return true;
            case WECHAT:
                return isWeChatAvailable(context);
            case LINE:
                return isLineAvailable(context);
            case QQ:
                return isQqAvailable(context);
            case TWITTER:
                return isTwitterAvailable(context);
            case FACEBOOK:
                return hasFacebookSdk();
            case VK:
                return isVkAvailable();
            case GOOGLE:
                return isGoogleAvailable(context, configId);
            default:
                return false;
        }
    }

    /**
     * The package manager throws NameNotFoundException when the package is absent, and that
     * becomes false.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            PackageInfo packgeInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return packgeInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVkInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.vkontakte.android", 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only on API 16 or higher with the VK SDK class loadable; any exception from the lookup
     * gives false.
     */
    public static boolean isVkAvailable() {
        boolean isAfterJB = Build.VERSION.SDK_INT >= 16;
        try {
            Class.forName("com.vk.sdk.VKSdk");
            return isAfterJB;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Either of the two QQ packages counts as installed.
     */
    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq") ||
                isPackageInstalled(context, "com.tencent.qqlite");
    }

    /**
     * Needs both a non-empty QQ key in the manifest meta-data and the QQ connect class.
     */
    private static boolean isQqAvailable(Context context) {
        return !TextUtils.isEmpty(GameUtils.getMetaDataString(context, "com.elravo.game.qq.KEY")) &&
                classExists("com.tencent.connect.common.Constants");
    }

    /**
     * Catches any Throwable, so any lookup failure, not only a missing package, counts as not
     * installed.
     */
    private static boolean isPackageInstalled(Context context, String packageInfo) {
        try {
            context.getPackageManager().getPackageInfo(packageInfo, 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Needs API 14 or higher, both a key and a secret in meta-data, and the Twitter core class. A
     * missing class gives false no matter what the other two checks return.
     */
    private static boolean isTwitterAvailable(Context context) {
        boolean isAfterICS = Build.VERSION.SDK_INT >= 14;
        String appKey = GameUtils.getMetaDataString(context, "com.elravo.game.twitter.KEY");
        String appSecret = GameUtils.getMetaDataString(context, "com.elravo.game.twitter.SECRET");
        boolean credentialsAvailable = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        try {
            Class.forName("com.twitter.sdk.android.core.TwitterCore");
            return isAfterICS && credentialsAvailable;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Needs API 15 or higher, the LINE SDK class and a non-empty channel id. The meta-data is read
     * only when the class loads.
     */
    private static boolean isLineAvailable(Context context) {
        boolean result = true;
        result = result && Build.VERSION.SDK_INT >= 15;
        try {
            Class.forName("com.linecorp.linesdk.api.LineApiClient");
            String lineId = GameUtils.getMetaDataString(context, "com.elravo.game.line.CHANNEL_ID");
            result = result && !TextUtils.isEmpty(lineId);
        } catch (ClassNotFoundException e) {
            AlerterLog.logException(e);
            result = false;
        }
        return result;
    }

    /**
     * A missing WeChat key returns false before the SDK class is looked up.
     */
    private static boolean isWeChatAvailable(Context context) {
        String id = GameUtils.getMetaDataString(context, "com.elravo.game.wechat.KEY");
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return hasWeChatSdk();
    }

    private static boolean hasWeChatSdk() {
        try {
            Class.forName("com.tencent.mm.opensdk.constants.Build");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Catches Throwable, so linkage errors give false as well as missing classes; each failure is
     * logged.
     */
    private static boolean classExists(String className) {
        Class<?> classInstance = null;
        try {
            classInstance = Class.forName(className);
        } catch (Throwable e) {
            AlerterLog.logException(e);
        }
        return classInstance != null;
    }

    /**
     * configId selects the SDK. For example, "games" needs the Games class (hasGoogleAuth is false
     * for it), while null or any other value needs the Auth class. Either way, a web client id
     * must resolve.
     */
    private static boolean isGoogleAvailable(Context context, String loginType) {
        boolean result = hasGamesSdk(loginType) || hasGoogleAuth(loginType);
        result = result && !TextUtils.isEmpty(getGoogleWebClientId(context));
        return result;
    }

    private static boolean hasGoogleAuth(String loginType) {
        try {
            Class.forName("com.google.android.gms.auth.api.Auth");
            return TextUtils.isEmpty(loginType) || !loginType.equals("games");
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean hasGamesSdk(String loginType) {
        try {
            Class.forName("com.google.android.gms.games.Games");
            return !TextUtils.isEmpty(loginType) && loginType.equals("games");
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Needs API 14 or higher and the Facebook SDK version class.
     */
    private static boolean hasFacebookSdk() {
        boolean isAfterICS = Build.VERSION.SDK_INT >= 14;
        try {
            Class.forName("com.facebook.FacebookSdkVersion");
            return isAfterICS;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Meta-data takes priority; when it is empty, the string resource google_web_app_client_id in
     * the app package is tried. If that resource is missing, getIdentifier returns 0 and getString
     * throws. That error is swallowed, so the null or empty meta-data value is returned.
     */
    public static String getGoogleWebClientId(Context context) {
        String clientId = GameUtils.getMetaDataString(context, "com.elravo.game.google.WEB_CLIENT_ID");
        if (TextUtils.isEmpty(clientId)) {
            try {
                String packageName = context.getPackageName();
                Resources res = context.getResources();
                int idResId = res.getIdentifier("google_web_app_client_id", "string", packageName);
                clientId = context.getString(idResId);
            } catch (Throwable ignore) {
            }
        }
        return clientId;
    }
}
