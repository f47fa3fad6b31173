// Stand-in for Twitter Kit's TwitterAuthClient: Twitter Kit is not served by any registry here. A
// plain sign-in service: authorize starts the Twitter sign-in screen (action ACTION_AUTHORIZE, the
// consumer key as an extra) for result; that screen answers RESULT_OK with the user's id in
// EXTRA_USER_ID, and onActivityResult hands back a session with
// a fresh token and secret for that user. Anything else fails the pending callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_USER_ID = "user_id";
    static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        pending = callback;
        // Twitter Kit signs in through the Twitter app or a web OAuth page, while this stub only
        // starts an activity inside the caller's own package.
        Intent intent = new Intent(ACTION_AUTHORIZE)
                .setPackage(activity.getPackageName())
                .putExtra(EXTRA_CONSUMER_KEY, TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        long userId = data == null ? 0 : data.getLongExtra(EXTRA_USER_ID, 0);
        if (resultCode != Activity.RESULT_OK || userId == 0) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        // The token and secret are random values made here, not credentials issued by Twitter, and
        // the token starts with the user id and a dash.
        TwitterAuthToken token = new TwitterAuthToken(userId + "-" + UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        TwitterSession session = new TwitterSession(token, userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
