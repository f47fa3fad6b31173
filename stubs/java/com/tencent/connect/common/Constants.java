// Stand-in for the QQ connect SDK's Constants (the QQ connect SDK is not served by any registry
// here). ThirdPartyUtils probes this class to offer QQ login; the Tencent stand-in uses the login
// request code.
package com.tencent.connect.common;

public final class Constants {
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {
    }
}
