/*
 * Starts the LINE login screen with the profile scope and turns the credential it returns into
 * login parameters for the caller. login installs the result listener before it launches the
 * intent, and both use request code 91. On success the callback receives the JSON string first and
 * then the key/value list. Any other response code, or any exception while reading the credential,
 * ends in a single onError with code 10011.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class LineLogin extends BaseLoginPlatform {
    public LineLogin(FlowScene flow) {
        super(flow);
    }

    @Override
    public final String getName(Activity activity) {
        return activity.getString(R.string.noah_game__line);
    }

    @Override
    public final void login(Activity activity, final LoginCallback2 callback) {
        // Assigned before the intent starts, so the lifeCycleListener field already holds a
        // handler when the result is delivered; a later login call replaces it.
        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for any other request code are ignored and produce no callback at all.
                if (requestCode == 91) {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
                        try {
                            String token = result.getLineCredential().getAccessToken().getTokenString();
                            // When the profile is missing, the account stays null and is still
                            // placed into both the list and the JSON object.
                            String account = result.getLineProfile() != null ? result.getLineProfile().getUserId() : null;
                            final LoginCallback2 nCallback = callback;
                            JSONObject loginLarge = new JSONObject();
                            ArrayList<KeyValuePair> loginParams = new ArrayList<>();
                            loginParams.add(new KeyValuePair("account", account));
                            loginParams.add(new KeyValuePair("access_token", token));
                            loginParams.add(new KeyValuePair("line_ver", "v2.1"));
                            loginLarge.put("account", account);
                            loginLarge.put("access_token", token);
                            if (nCallback != null) {
                                nCallback.onSuccess(loginLarge.toString());
                                nCallback.onSuccess(loginParams);
                            }
                            // Returning here skips the shared error path below; an exception
                            // inside the try block falls through to that path instead.
                            return;
                        } catch (Exception ignore) {
                        }
                    }

                    // Reached for any non-success response code and for any exception thrown while
                    // the result was being built.
                    final LoginCallback2 nCallback = callback;
                    if (nCallback != null) {
                        nCallback.onError(new ApiError(10011, null));
                    }
                }
            }
        };

        try {
            LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                    // Set the login scopes
                    .scopes(Arrays.asList(Scope.PROFILE))
                    // Build the authentication parameters
                    .build();
            Intent loginIntent = LineLoginApi.getLoginIntent(activity, GameUtils.getMetaDataString(activity, "com.elravo.game.line.CHANNEL_ID"), params);
            activity.startActivityForResult(loginIntent, 91);

        } catch (Exception e) {
            // Any exception while building the parameters or launching the intent is reported with
            // the same code as a failed result.
            callback.onError(new ApiError(10011, null));
        }
    }
}
