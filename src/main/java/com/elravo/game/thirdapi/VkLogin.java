/*
 * Logs in through the VK SDK, initializing it on first use from app resources, and reports the
 * account id and access token to the caller. login calls initSdk when needed and fails with 10011
 * if the SDK is still not initialized. Otherwise it builds a fresh VKCallback bound to this call's
 * loginCallback, installs a lifecycle listener that hands activity results to VKSdk with that
 * callback, and starts the login with the configured scopes plus "offline". A valid, unexpired
 * token while the SDK is logged in yields a JSON string that lists the requested scopes as
 * permissions, followed by the key/value list. signOut logs out of VK only when initialization
 * succeeded.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.AlerterLog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VkLogin extends BaseLoginPlatform {
    public VkLogin(FlowScene flow) {
        super(flow);
    }

    /**
     * Set by initSdk only after customInitialize has run; login and signOut both check it.
     */
    private boolean initialized = false;

    /**
     * Looks up an integer resource by name in the app package and returns 0 when it is missing,
     * because getInteger throws for the unknown id.
     */
    private static Integer getIntegerResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        try {
            return context.getResources().getInteger(id);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns defaultValue when the string is missing or empty; for example, an absent
     * com_vk_sdk_ApiVersion gives "5.21".
     */
    static private String getStringResource(Context context, String name,
                                            String defaultValue) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        try {
            String resource = context.getString(id);
            if (TextUtils.isEmpty(resource)) {
                return defaultValue;
            }
            return resource;
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * The configured VK method tags plus "offline"; a null tag list yields just ["offline"].
     */
    private static List<String> getScopes() {
        List<String> scopes = SdkContext.getRuntimeConfig().getMethodTags(LoginType.VK);
        // A copy, so that "offline" is not added to the config's own list again on every call.
        scopes = scopes == null ? new ArrayList<String>() : new ArrayList<>(scopes);
        scopes.add("offline");
        return scopes;
    }

    /**
     * Synchronized so that two callers cannot both initialize. Every path returns this, and only
     * the path with VK available and a nonzero app id sets initialized.
     */
    private synchronized BaseLoginPlatform initSdk(Activity activity) {
        if (activity == null || initialized) {
            return this;
        }
        Context context = activity.getApplicationContext();
        if (context == null) {
            return this;
        }
        if (ThirdPartyUtils.isVkAvailable()) {
            Integer appId = getIntegerResource(context, "com_vk_sdk_AppId");
            // An app id of 0, whether the resource is missing or set to 0, stops initialization,
            // and the login that follows then fails.
            if (appId == 0) {
                return this;
            }
            String apiVersion = getStringResource(context, "com_vk_sdk_ApiVersion", "5.21");
            VKSdk.customInitialize(context, appId, apiVersion);
            initialized = true;
            return this;
        }
        return this;
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__vk);
    }

    VKCallback callback;

    @Override
    public void login(Activity activity, final LoginCallback2 loginCallback) {
        if (!initialized) {
            initSdk(activity);
        }
        // Checked again because initSdk can return without initializing, for example when VK is
        // unavailable or the app id is 0.
        if (!initialized) {
            loginCallback.onError(new ApiError(10011, null));
            return;
        }

        // Created anew on every login, so it reports to that call's loginCallback.
        callback = null;
        if (callback == null) {
            callback = new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    // A null or expired token fails at once with an empty message.
                    boolean isOk = res != null && !res.isExpired();
                    if (!isOk) {
                        loginCallback.onError(new ApiError(10011, ""));
                        return;
                    }
                    boolean invalid = true;
                    // Needs both a logged-in SDK and a non-empty token; otherwise invalid stays
                    // true and the error below is sent.
                    if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(res.accessToken)) {
                        invalid = false;

                        try {
                            AlerterLog.debug("vk login success {uid:" + res.userId +
                                    ", email:" + res.email);
                        } catch (Exception ignore) {
                        }

                        // permissions holds the requested scopes, not the granted ones, and it is
                        // what goes into the JSON.
                        HashSet<String> permissions = new HashSet<>(getScopes());
                        if (VKSdk.isLoggedIn()) {
                            for (String s : getScopes()) {
                                AlerterLog.debug("permission:" + s);
                                isOk = res.hasScope(new String[]{s});
                                if (!isOk) {
                                    break;
                                }
                            }
                        }

                        JSONObject loginLarge = new JSONObject();
                        String account = String.valueOf(res.userId);
                        String token = res.accessToken;
                        ArrayList<KeyValuePair> loginParams = new ArrayList<>();
                        loginParams.add(new KeyValuePair("account", account));
                        loginParams.add(new KeyValuePair("access_token", token));

                        try {
                            loginLarge.put("account", account);
                            loginLarge.put("access_token", token);
                            try {
                                // A failure here only drops the permissions field; the login still
                                // succeeds.
                                loginLarge.put("permissions", new JSONArray(permissions));
                            } catch (Exception ignore) {
                            }

                            loginCallback.onSuccess(loginLarge.toString());
                            loginCallback.onSuccess(loginParams);
                            return;
                        } catch (JSONException e) {
                            // A JSON failure on the account or token falls through to the shared
                            // error below.
                            invalid = true;
                        }
                    }
                    if (invalid) {
                        loginCallback.onError(new ApiError(10011, null));
                    }
                }

                @Override
                public void onError(VKError error) {
                    // Keeps VK's message and error code in the ApiError alongside 10011.
                    loginCallback.onError(new ApiError(10011, error.errorMessage, error.errorCode));
                }
            };
        }

        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // VKSdk.onActivityResult returns false for results it does not handle, and each
                // such result, whatever its request code, is reported as a login error.
                if (callback != null && !VKSdk.onActivityResult(requestCode, resultCode, data, callback)) {
                    loginCallback.onError(new ApiError(10011, null));
                }
            }
        };

        // Example: config tags ["friends"] give the array {"friends", "offline"}.
        List<String> scopes = getScopes();
        String[] scopeArr = new String[scopes.size()];
        scopes.toArray(scopeArr);

        VKSdk.login(activity, scopeArr);
    }

    @Override
    public void signOut(Activity activity, Runnable runnable) {
        // Logout is skipped when the SDK was never initialized, but the runnable still runs.
        if (initialized) {
            VKSdk.logout();
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
