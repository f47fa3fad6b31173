// Stand-in for Twitter Kit's TwitterCore (Twitter Kit is not served here): the initialized app
// config and the session manager. ThirdPartyUtils also probes this class to offer Twitter login.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return INSTANCE;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.config.authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
