/*
 * Signs in with Google Play Games and reports the server auth code to the caller. login first
 * checks Play services and installs a lifecycle listener for request code 32. It then builds the
 * sign-in client if needed and launches its sign-in intent with that same code. The listener turns
 * the result into onSuccess (key-value list first, then JSON) or onError, and getErrorCode maps
 * Google status codes to the error codes used here. signOut reuses or builds the client and clears
 * it after signing out, so the next login builds a fresh one.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginPlatform extends BaseLoginPlatform {

    /**
     * Built on first use by login or signOut and reused after that; set to null once a sign-out
     * completes.
     */
    private GoogleSignInClient signInClient;
    /**
     * Whether the last sign-in activity returned anything other than RESULT_OK. It is written
     * under the class lock in the result handler.
     */
    private boolean cancelled = false;

    public GoogleLoginPlatform(FlowScene flow) {
        super(flow);
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__google_play_games);
    }

    @Override
    public void login(final Activity activity, final LoginCallback2 callback) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        // Any code other than SUCCESS stops the login. The raw code goes along as the third
        // ApiError argument, and getErrorCode maps it; for example, code 2 gives 10014.
        int code = instance.isGooglePlayServicesAvailable(activity);
        boolean googleAvailable = code == ConnectionResult.SUCCESS;
        if (!googleAvailable) {
            code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            callback.onError(new ApiError(getErrorCode(code), null, code));
            return;
        }
        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Only the sign-in request code is handled; results for other request codes fall
                // to default and are ignored.
                switch (requestCode) {
                    // Request code of the sign-in intent
                    case 32:
                        synchronized (GoogleLoginPlatform.class) {
                            // -1 is Activity.RESULT_OK, so any other result code marks the attempt
                            // as cancelled.
                            cancelled = resultCode != -1;
                            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                            if (signInResult != null && signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
                                // The signed in account is stored in the result.
                                GoogleSignInAccount signedInAccount = signInResult.getSignInAccount();
                                if (signedInAccount != null) {
                                    Games.getGamesClient(activity, signedInAccount);
                                    String serverAuthCode = signedInAccount.getServerAuthCode();
                                    String account = signedInAccount.getId();
                                    // Success requires a non-empty server auth code. Without one,
                                    // the flow falls through to the 10011 error with 21 below.
                                    if (!TextUtils.isEmpty(serverAuthCode)) {
                                        ArrayList<KeyValuePair> extras = new ArrayList<>();
                                        if (serverAuthCode != null) {
                                            extras.add(new KeyValuePair("auth_code", serverAuthCode));
                                        }
                                        // The key-value list is delivered before the JSON string
                                        // that carries uid and auth_code. The return after both
                                        // skips the trailing error.
                                        callback.onSuccess(extras);
                                        try {
                                            JSONObject extraParams = new JSONObject();
                                            extraParams.put("uid", account);
                                            extraParams.put("auth_code", serverAuthCode);
                                            callback.onSuccess(extraParams.toString());
                                            return;
                                        } catch (JSONException e) {
                                            AlerterLog.logException(e);
                                            callback.onError(new ApiError(10011, null, 21));
                                        }
                                    }
                                    callback.onError(new ApiError(10011, null, 21));
                                }
                            } else {
                                // errCode stays -1 when no result could be read from the intent
                                // data.
                                int errCode = -1;
                                if (signInResult != null) {
                                    errCode = signInResult.getStatus().getStatusCode();
                                }
                                ApiError error;
                                // A cancel takes precedence over the status. For example, a non-OK
                                // result code with status 2 gives 10012, while an OK result code
                                // with status 2 gives 10014.
                                if (cancelled) {
                                    error = new ApiError(10012, null, errCode);
                                } else {
                                    error = new ApiError(getErrorCode(errCode), null, errCode);
                                }
                                callback.onError(error);
                            }
                        }
                        return;
                    default:
                        break;
                }
            }
        };

        // The client is built once and reused across logins until signOut clears it.
        if (signInClient == null) {
            signInClient = buildSignInClient(activity);
        }
        // The request code 32 must match the case in the listener above, or the sign-in result is
        // never handled.
        activity.startActivityForResult(signInClient.getSignInIntent(), 32);
    }

    /**
     * Maps Google status codes to the error codes used here: 1 or 9 give 10013, 3 or 19 give
     * 10015, and 2 or 18 give 10014. Anything else, including -1, gives 10011.
     */
    public static int getErrorCode(int errCode) {
        if (errCode == 1 || errCode == 9) {
            return 10013;
        } else if (errCode == 3 || errCode == 19) {
            return 10015;
        } else if (errCode == 18 || errCode == 2) {
            return 10014;
        }
        return 10011;
    }

    private static GoogleSignInClient buildSignInClient(Activity activity) {
        // Requests games sign-in with profile and a server auth code for the web client id from
        // ThirdPartyUtils; login later reads that code as serverAuthCode.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile();
        String clientId = ThirdPartyUtils.getGoogleWebClientId(activity);
        builder.requestServerAuthCode(clientId);
        LoginType loginType = LoginType.GOOGLE;
        ArrayList<String> scopes = SdkContext.getRuntimeConfig().getMethodTags(loginType);
        // Email is requested only when the runtime config tags for GOOGLE contain "email". A null
        // or empty tag list leaves it out.
        boolean needEmail = scopes != null && !scopes.isEmpty() && !TextUtils.isEmpty("email");
        needEmail = needEmail && scopes.contains("email");
        if (needEmail) {
            builder.requestEmail();
        }
        return GoogleSignIn.getClient(activity, builder.build());
    }

    @Override
    public void signOut(final Activity activity, final Runnable onDone) {
        AlerterLog.debug("signOut: start");
        try {
            if (signInClient == null) {
                signInClient = buildSignInClient(activity);
            }
            // With no last signed-in account there is nothing to sign out, and onDone runs at
            // once.
            final GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (lastAccount == null) {
                if (onDone != null) {
                    onDone.run();
                }
                return;
            }
            // The listener is tied to the activity. When the task completes, whether or not it
            // succeeded, the client is dropped and onDone runs.
            signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    AlerterLog.debug("signOut:" + task.isSuccessful() + ", lastAccount:" + lastAccount.getDisplayName());
                    signInClient = null;
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the client or starting sign-out is only logged; onDone
            // is not run in that case.
            AlerterLog.logException(e);
        }
    }

}
