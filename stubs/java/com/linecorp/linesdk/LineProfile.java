// Stand-in for the LINE SDK's LineProfile (the LINE SDK is not served here): the signed-in LINE user.
package com.linecorp.linesdk;

public final class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
