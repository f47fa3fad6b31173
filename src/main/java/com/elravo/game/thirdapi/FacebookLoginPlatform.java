/*
 * Runs a Facebook login and turns its result into the account id and access token that the caller
 * needs. login stores the caller's callback and registers one FacebookCallback per instance on a
 * CallbackManager. It then installs a lifecycle listener that feeds activity results into that
 * manager, logs out, and starts a read-permission login. Results reach the callback through
 * onSuccess or onError; on success the JSON string comes first and the key-value list second.
 * signOut only clears the current access token.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CurrentAccessTokenExpirationBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookLoginPlatform extends BaseLoginPlatform {

    /**
     * Created on the first login and kept for the life of the instance, so the FacebookCallback
     * below is registered only once.
     */
    CallbackManager callbackManager;

    /**
     * Replaced on every login call. The single registered FacebookCallback reads it when a result
     * arrives, so results go to whichever caller logged in last.
     */
    LoginCallback2 loginCallback;

    public FacebookLoginPlatform(FlowScene flow) {
        super(flow);
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__facebook);
    }

    @Override
    public void login(Activity activity, final LoginCallback2 callback) {
        // Registered once per instance. It reports to the callback of the latest login call.
        loginCallback = callback;
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A success without a token is reported with the same 10011 code used for SDK
                    // errors.
                    if (loginResult == null || loginResult.getAccessToken() == null) {
                        loginCallback.onError(new ApiError(10011, null));
                        return;
                    }
                    AccessToken accessToken = loginResult.getAccessToken();
                    JSONObject extraParams = new JSONObject();
                    String account = accessToken.getUserId();
                    String accessTokenStr = accessToken.getToken();
                    ArrayList<KeyValuePair> extras = new ArrayList<>();
                    extras.add(new KeyValuePair("account", account));
                    extras.add(new KeyValuePair("access_token", accessTokenStr));
                    try {
                        extraParams.put("account", account);
                        extraParams.put("access_token", accessTokenStr);
                        try {
                            // Permissions go into the JSON only, not into the key-value list. Any
                            // failure while building them is ignored, so the login still succeeds
                            // without that field.
                            JSONArray permissions = new JSONArray(accessToken.getPermissions());
                            extraParams.put("permissions", permissions);
                        } catch (Exception ignore) {
                        }
                        loginCallback.onSuccess(extraParams.toString());
                        loginCallback.onSuccess(extras);
                    } catch (JSONException e) {
                        loginCallback.onError(new ApiError(10011, null));
                    }
                }

                @Override
                public void onCancel() {
                    // Cancellation gets its own code, 10012, separate from the 10011 used for
                    // errors.
                    loginCallback.onError(new ApiError(10012, null));
                }

                @Override
                public void onError(FacebookException exception) {
                    loginCallback.onError(new ApiError(10011, null));
                }
            });
        }
        // A new listener replaces the previous one on every login. Results reach Facebook only
        // through callbackManager.onActivityResult here.
        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (callbackManager != null) {
                    try {
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        // If the SDK throws while handling the result, the callback passed to this
                        // login call receives 10011 after the alarm cleanup. Errors in that
                        // cleanup are swallowed.
                        Context context = SdkContext.getInstance().getAppInfo().getContext();
                        // Cancel the pending access token expiration alarm
                        try {
                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            Intent newIntent = new Intent(context, CurrentAccessTokenExpirationBroadcastReceiver.class);
                            newIntent.setAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED");
                            PendingIntent sender = PendingIntent.getBroadcast(context, 0, newIntent, 0);
                            alarmManager.cancel(sender);
                        } catch (Throwable ignore) {
                        }
                        callback.onError(new ApiError(10011, null));
                    }
                }
            }
        };

        // Logging out first clears any current Facebook token and profile, so each login starts
        // without a previous session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // Read permissions come from the runtime config tags for FACEBOOK. A null or empty list
        // falls back to public_profile alone.
        List<String> readPermissions = SdkContext.getRuntimeConfig().getMethodTags(LoginType.FACEBOOK);
        if (readPermissions == null || readPermissions.isEmpty()) {
            readPermissions = Arrays.asList("public_profile");
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
    }

    @Override
    public void signOut(Activity activity, Runnable onDone) {
        // Clearing the current token is the whole sign-out; onDone then runs synchronously.
        AccessToken.setCurrentAccessToken(null);
        if (onDone != null) {
            onDone.run();
        }
    }
}
