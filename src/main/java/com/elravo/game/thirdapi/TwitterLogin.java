/*
 * Signs in with the Twitter SDK and turns the resulting session into an OAuth Echo credential plus
 * the user id. login initializes the SDK with the consumer key and secret from meta-data and
 * installs a lifecycle listener that forwards the auth client's request code back to the client.
 * It then cancels any pending authorization and starts a new one with a fresh Callback. On success
 * the caller gets the key/value list followed by the JSON string; a failure, a null session or an
 * empty credential ends in error 10011. signOut clears the SDK's active session and then runs the
 * given Runnable.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.widgets.AlerterLog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLogin extends BaseLoginPlatform {
    public TwitterLogin(FlowScene flow) {
        super(flow);
    }

    /**
     * Holds the callback of the latest authorize call; each login replaces it.
     */
    private Callback<TwitterSession> callback;

    /**
     * Created lazily by getAuthClient and marked volatile for the double-checked locking there.
     */
    volatile TwitterAuthClient authClient;

    /**
     * Double-checked locking: the unlocked check avoids synchronizing once the client exists, and
     * the second check inside the lock stops two threads from each creating one. The lock is the
     * class object, so it is shared by every instance even though the field belongs to each
     * instance.
     */
    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (TwitterLogin.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    /**
     * Signs the session's token with the app's auth config to produce the OAuth Echo headers for
     * the verify-credentials call, then writes them out as a flat JSON object mapping header name
     * to value. It returns null only for a null session; a header that cannot be added is logged
     * and skipped, so the result may hold fewer headers.
     */
    private static String buildAuthCredential(TwitterSession result) {
        if (result == null) {
            return null;
        }
        TwitterAuthToken authToken = result.getAuthToken();
        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        OAuthSigning signing = new OAuthSigning(authConfig, authToken);
        Map<String, String> map = signing.getOAuthEchoHeadersForVerifyCredentials();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                AlerterLog.logException(e);
            }
        }
        return jsonObject.toString();
    }

    @Override
    public final String getName(Activity activity) {
        return activity.getString(R.string.noah_game__twitter);
    }

    @Override
    public final void login(Activity activity, final LoginCallback2 loginCallback) {
        String consumerKey = GameUtils.getMetaDataString(activity, "com.elravo.game.twitter.KEY");
        String consumerSecret = GameUtils.getMetaDataString(activity, "com.elravo.game.twitter.SECRET");
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
        Twitter.initialize(new TwitterConfig.Builder(activity).twitterAuthConfig(authConfig).build());

        // Assigned before authorize runs, so the activity result for the auth client's request
        // code has a handler.
        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == getAuthClient().getRequestCode()) {
                    getAuthClient().onActivityResult(requestCode, resultCode, data);
                }
            }
        };

        // Drops any authorization still pending from an earlier attempt before a new one starts.
        getAuthClient().cancelAuthorize();

        callback = new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                loginCallback.onError(new ApiError(10011, null));
            }

            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                if (session != null) {
                    String authCredential = buildAuthCredential(session);
                    // The numeric user id as text, so 12345L becomes "12345".
                    String uid = Long.toString(session.getUserId());
                    // Only a non-empty credential is sent; otherwise the flow falls through to the
                    // error below.
                    if (!TextUtils.isEmpty(authCredential)) {
                        ArrayList<KeyValuePair> loginParams = new ArrayList<>();
                        loginParams.add(new KeyValuePair("auth_credential", authCredential));
                        loginParams.add(new KeyValuePair("uid", uid));
                        // The list is sent first and the JSON string second; if the JSON step
                        // throws, the callback also receives onError after this onSuccess.
                        loginCallback.onSuccess(loginParams);
                        try {
                            JSONObject loginData = new JSONObject();
                            loginData.put("auth_credential", authCredential);
                            loginData.put("uid", uid);
                            loginCallback.onSuccess(loginData.toString());
                            return;
                        } catch (Exception e) {
                            AlerterLog.logException(e);
                        }
                    }
                }
                // Reached for a null session, an empty credential or a failure while building the
                // JSON string.
                loginCallback.onError(new ApiError(10011, null));
            }
        };
        getAuthClient().authorize(activity, callback);
    }

    @Override
    public final void signOut(Activity activity, Runnable runnable) {
        // Only the SDK's active session is cleared; the auth client and the lifecycle listener
        // stay as they are.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        if (runnable != null) {
            runnable.run();
        }
    }
}
