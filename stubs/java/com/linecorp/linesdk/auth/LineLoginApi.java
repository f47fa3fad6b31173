// Stand-in for the LINE SDK's LineLoginApi: the LINE SDK is not served by any registry here. A plain
// sign-in service: getLoginIntent names the LINE sign-in screen (action ACTION_LOGIN, the channel id
// and scopes as extras); that screen answers RESULT_OK with the signed-in user's id in EXTRA_USER_ID,
// and getLoginResultFromIntent hands back a fresh access token for that user. Anything else is a
// cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.UUID;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_USER_ID = "user_id";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // A null intent counts as a cancel here, whereas the LINE SDK reports it as an
        // INTERNAL_ERROR result.
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (userId == null || userId.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        // The token is a random local string here, where the LINE SDK carries the token that LINE
        // issued.
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString().replace("-", ""));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId), new LineCredential(token));
    }
}
