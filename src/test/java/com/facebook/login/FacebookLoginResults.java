/*
 * Turns the login Intent that FacebookActivity was started with into the Intent it hands back. It
 * takes out the LoginClient.Request, wraps it in a token result, and packs that under the result
 * key.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

/**
 * What FacebookActivity hands back to the activity that started a login: the request it was
 * started with, answered with a token or a cancel. LoginClient's result factories are
 * package-private, so this sits in Facebook's package (tests only).
 */
public final class FacebookLoginResults {

    private FacebookLoginResults() {
    }

    public static Intent tokenResult(Intent loginIntent, AccessToken token) {
        return result(LoginClient.Result.createTokenResult(request(loginIntent), token));
    }

    private static LoginClient.Request request(Intent loginIntent) {
        // An Intent without this bundle extra gives null here, and the next line then throws a
        // NullPointerException.
        Bundle bundle = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request");
        return bundle.getParcelable("request");
    }

    private static Intent result(LoginClient.Result result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.facebook.LoginFragment:Result", result);
        return new Intent().putExtras(bundle);
    }
}
