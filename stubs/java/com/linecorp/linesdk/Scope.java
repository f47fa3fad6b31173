// Stand-in for the LINE SDK's Scope (the LINE SDK is not served here): the permission a LINE login
// asks for; LineLogin asks for PROFILE.
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
