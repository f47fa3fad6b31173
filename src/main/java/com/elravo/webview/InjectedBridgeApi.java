/*
 * Receives JSON messages from page script through dispatch and calls the public method of this
 * object with the matching name by reflection. That method logs the call and forwards it to the
 * InjectedJsInterface given at construction. Some bridge methods parse their string argument as
 * JSON first and pass fixed values when it is malformed. getConfigJson builds the configuration
 * JSON from the webview Config.
 */
package com.elravo.webview;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsInterface
 *
 * @see InjectedJsInterface
 */
public class InjectedBridgeApi {

    private final InjectedJsInterface jsInterface;

    private final Activity activity;

    private final Config config;

    protected InjectedBridgeApi(final Activity activity, final Config config, final InjectedJsInterface jsInterface) {
        this.activity = activity;
        this.config = config;
        this.jsInterface = jsInterface;
    }

    /**
     * 调用Js时反射方法
     */
    private boolean invokeMethod(String method, String arg1, String arg2) {
        // getDeclaredMethods on the runtime class lists only the methods that class itself
        // declares. In a subclass, the bridge methods of this class are found only if they are
        // overridden there.
        Method methods[] = getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // Methods are matched by name only, so every public overload with that name is tried
            // in turn until one invocation succeeds.
            if (method.equals(methods[i].getName()) && isBridgeMethod(methods[i])) {
                try {
                    // The placeholder decides how many arguments are passed. A missing arg1 calls
                    // with none even when arg2 is present, a missing arg2 calls with arg1 alone,
                    // and otherwise both are passed. For example, {"method":"alert","arg1":"hi"}
                    // calls alert("hi").
                    if (TextUtils.equals(arg1, "?EMPTY_PLACE_HOLDER")) {
                        methods[i].invoke(this);
                    } else if (TextUtils.equals(arg2, "?EMPTY_PLACE_HOLDER")) {
                        methods[i].invoke(this, arg1);
                    } else if (!TextUtils.equals(arg1, "?EMPTY_PLACE_HOLDER")
                            && !TextUtils.equals(arg2, "?EMPTY_PLACE_HOLDER")) {
                        methods[i].invoke(this, new Object[]{arg1, arg2});
                    }
                    return true;
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    WebViewLog.logError(e);
                }
            }
        }
        return false;
    }

    private static boolean isBridgeMethod(Method m) {
        int mod = m.getModifiers();
        // Excluding dispatch stops a message from calling back into dispatch. Static or non-public
        // members such as available, invokeMethod and getConfigJson are never reachable.
        return Modifier.isPublic(mod) && !Modifier.isStatic(mod)
                && !"dispatch".equals(m.getName());
    }

    /**
     * 检查资源是否可用
     */
    public static boolean available(AssetManager assets) {
        return WebViewChromeClient.isAvailable(assets);
    }

    final String getConfigJson() {
        if (config == null) {
            return "";
        }
        // With isLandscape true, versionCode "12" and debug off, this gives
        // {"orientation":1,"version":"12","debug_mode":false}.
        JSONObject json = new JSONObject();
        try {
            json.put("orientation", config.isLandscape ? 1 : 0);
            json.put("version", config.versionCode);
            json.put("debug_mode", config.debug);
        } catch (JSONException e) {
            WebViewLog.logError(e);
        }
        return json.toString();
    }

    //region refer to InjectedJsInterface

    public void alert(String message) {
        WebViewLog.debug("Js called: alert " + message);
        jsInterface.alert(message);
    }

    public void closeWindow() {
        WebViewLog.debug("Js called: closeWindow ");
        jsInterface.closeWindow();
    }

    public void getSDKToken() {
        WebViewLog.debug("Js called: getSDKToken");
        jsInterface.getSDKToken();
    }

    public void onError(String message) {
        WebViewLog.debug("Js called: onError " + message);
        JSONObject result;
        try {
            result = new JSONObject(message);
            // Missing keys give 0 and an empty string. Unparsable text instead reports code 10
            // with a null message.
            int code = result.optInt("code");
            String msg = result.optString("msg");
            jsInterface.onError(code, msg);
        } catch (JSONException e) {
            jsInterface.onError(10, null);
        }

    }

    public void onReady() {
        WebViewLog.debug("Js called: onReady");
        jsInterface.onReady();
    }

    public void onRealnameVerify(String message) {
        WebViewLog.debug("Js called: onRealnameVerify:" + message);
        JSONObject result;
        try {
            result = new JSONObject(message);
            int status = result.optInt("status");
            jsInterface.onRealnameVerify(status);
        } catch (JSONException e) {
            jsInterface.onRealnameVerify(0);
        }

    }

    public void onUserLogin(String message) {
        WebViewLog.debug("Js called: onUserLogin " + message);
        jsInterface.onUserLogin(message);
    }

    public void onVerify(String message) {
        WebViewLog.debug("Js called: onVerify " + message);
        jsInterface.onVerify(message);
    }

    public void saveMigrateCode(String message) {
        WebViewLog.debug("Js called: screenShot ");
        jsInterface.saveMigrateCode(message);
    }

    public void saveToClipboard(String message) {
        WebViewLog.debug("Js called: saveToClipboard " + message);
        jsInterface.saveToClipboard(message);
    }

    public void screenshot() {
        WebViewLog.debug("Js called: screenShot ");
        jsInterface.screenShot();
    }

    public void toast(String message) {
        WebViewLog.debug("Js called: toast " + message);
        try {
            JSONObject result = new JSONObject(message);
            // Only the msg key is shown. Any failure, including malformed JSON, is dropped without
            // showing a toast.
            String msg = result.optString("msg");
            jsInterface.toast(msg);
        } catch (Exception e) {

        }
    }
    //endregion

    public boolean dispatch(String message) {
        // A missing or finishing Activity makes the message count as handled, without calling
        // anything.
        if (this.activity == null || this.activity.isFinishing()) {
            return true;
        }
        String method;
        String arg1;
        String arg2;
        try {
            JSONObject json = new JSONObject(message);
            // getString throws when "method" is missing, so such messages return false. Missing
            // arg1 or arg2 become the placeholder instead.
            method = json.getString("method");
            arg1 = json.optString("arg1", "?EMPTY_PLACE_HOLDER");
            arg2 = json.optString("arg2", "?EMPTY_PLACE_HOLDER");
            return invokeMethod(method, arg1, arg2);
        } catch (JSONException e) {
            WebViewLog.logError(e);
        }

        return false;
    }

}
