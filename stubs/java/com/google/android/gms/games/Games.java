// Stand-in for play-services-games' Games entry point: play-services-games is not served by any
// registry here (play-services-auth is, and GoogleLoginPlatform signs in with it). ThirdPartyUtils
// probes this class for Play Games; getGamesClient checks that a signed-in account is given and
// hands that account back as the games session's owner.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    /**
     * Returns the account itself, unlike play-services-games, which returns a GamesClient.
     */
    public static GoogleSignInAccount getGamesClient(Activity activity, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return account;
    }
}
