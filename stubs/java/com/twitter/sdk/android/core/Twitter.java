// Stand-in for Twitter Kit's Twitter entry point (Twitter Kit is not served here): initialize keeps
// the config for TwitterCore.
package com.twitter.sdk.android.core;

public class Twitter {
    static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
