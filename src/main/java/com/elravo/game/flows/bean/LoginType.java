/*
 * Lists every login method with a numeric code, a bit used in LoginInfo's account mask (0 when
 * untracked), and the API path for login and, where it has one, registration. fromCode maps a
 * numeric code to a constant, and toCodeArray does the reverse. Both read and write mutable fields
 * on the enum constants, so that state is shared by every caller in the process.
 */
package com.elravo.game.flows.bean;

import java.util.ArrayList;

public enum LoginType {
    UNKNOWN(0, 0, ""),
    INHERIT(100, 0, ""),
    GUEST(1, 0, "/api/users/login/guest"),
    MOBILE(20, 32, "/api/users/login/mobile"),
    WECHAT(14, 1024, "/api/users/login/wechat"),
    QQ(19, 4096, "/api/users/login/qq"),
    LINE(9, 64, "/api/users/login/line"),
    TWITTER(5, 4, "/api/users/login/twitter"),
    FACEBOOK(4, 2, "/api/users/login/facebook"),
    VK(17, 2048, "/api/users/login/vk"),
    GOOGLE(3, 1, "/api/users/login/google"),
    NOAH(21, 8192, "/api/users/login/noah", "/api/users/login/noah/register"),
    MORE(999, 0, ""),
    TOKEN(998, 0, "/api/users/login/sdk_token"),
    QUICK_LOGIN(997, 0, "");
    
    public boolean selected = false;
    /**
     * Mutable. fromCode overwrites UNKNOWN's code with the last unrecognized value, while
     * initialCode keeps the declared one.
     */
    public int code;
    int initialCode;
    public int flagBit;
    public final String loginPath;
    public final String registerPath;
    /**
     * Unrecognized codes that fromCode has met. It is filled only for UNKNOWN.
     */
    public ArrayList<Integer> unknownCodes;

    /**
     * Types declared with three arguments get "" as their registration path.
     */
    LoginType(int init, int bitmask, String loginPath2) {
        this(init, bitmask, loginPath2, "");
    }

    LoginType(int init, int bitmask, String loginPath2, String registerPath2) {
        this.code = init;
        this.initialCode = init;
        this.flagBit = bitmask;
        this.loginPath = loginPath2;
        this.registerPath = registerPath2;
        this.unknownCodes = new ArrayList<>();
    }

    /**
     * Linear search on the current code. fromCode(4) returns FACEBOOK. fromCode(55) returns
     * UNKNOWN, sets UNKNOWN.code to 55, and adds 55 to unknownCodes unless it is already there.
     * After that, fromCode(0) no longer matches UNKNOWN's code, but it still falls back to
     * UNKNOWN.
     */
    public static LoginType fromCode(int codeToFind) {
        LoginType resolved = UNKNOWN;
        for (LoginType candidate : values()) {
            if (candidate.code == codeToFind) {
                resolved = candidate;
                break;
            }
        }
        resolved.code = codeToFind;
        if (resolved != UNKNOWN) {
            return resolved;
        }
        int idx = 0;
        while (idx < resolved.unknownCodes.size()) {
            if (resolved.unknownCodes.get(idx).intValue() == codeToFind) {
                return resolved;
            }
            idx++;
        }
        resolved.unknownCodes.add(Integer.valueOf(codeToFind));
        return resolved;
    }

    /**
     * UNKNOWN expands to every unrecognized code recorded so far. For example, [GOOGLE, UNKNOWN]
     * with unknownCodes [55, 60] gives [3, 55, 60]. A null or empty list gives an empty array.
     */
    public static int[] toCodeArray(ArrayList<LoginType> types) {
        if (types == null || types.isEmpty()) {
            return new int[0];
        }
        ArrayList<Integer> boxed = new ArrayList<>();
        for (LoginType type : types) {
            if (type == UNKNOWN) {
                boxed.addAll(type.unknownCodes);
            } else {
                boxed.add(Integer.valueOf(type.code));
            }
        }
        int[] primitive = new int[boxed.size()];
        for (int idx = 0; idx < boxed.size(); idx++) {
            primitive[idx] = boxed.get(idx).intValue();
        }
        return primitive;
    }
}
