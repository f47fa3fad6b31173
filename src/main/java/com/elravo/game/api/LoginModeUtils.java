/*
 * Reports whether a login mode value equals 2.
 */
package com.elravo.game.api;

public final class LoginModeUtils {

    static public final class ModeChecker {
        public static boolean isSecondStyle(int mode) {
            return mode == 2;
        }
    }
}
