/*
 * Forwards the channel uid response to ChannelUidResultTask on the UI thread, keeping the code
 * that task passes to doLogin when the reply succeeds.
 */
package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.elravo.sdk.base.utils.HTTPCallback;

class ChannelUidCallback implements HTTPCallback {

    final SdkBase base;
    final int code;

    ChannelUidCallback(SdkBase b, int c) {
        base = b;
        code = c;
    }

    @Override
    public boolean processResult(final String result, final String sign) {
        Context myCtx = base.myCtx;
        // Without a context the result is dropped, and this callback then never reaches doLogin; a
        // non-null context must be an Activity or the cast throws.
        if (myCtx != null) {
            ((Activity) myCtx).runOnUiThread(new ChannelUidResultTask(this, result));
        }
        return false;
    }
}
