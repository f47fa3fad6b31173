// Stand-in for Twitter Kit's TwitterSession (Twitter Kit is not served here): a signed-in Twitter
// user and the token issued to it.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;

    /**
     * Takes no user name, unlike Twitter Kit's constructor, and offers no getUserName.
     */
    public TwitterSession(TwitterAuthToken authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
