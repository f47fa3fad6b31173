/*
 * Routes alert logging to a single shared Logger under the NoahGame tags, at debug, info,
 * stack-trace and detail levels.
 */
package com.elravo.game.widgets;

import com.elravo.core.logs.Logger;

public final class AlerterLog {
    private static final Logger logger = new Logger("NoahGame", "NoahGameDetail");

    public static void debug(String message) {
        logger.d(message);
    }

    public static void info(String tag, String info) {
        logger.i(tag, info);
    }

    public static void logException(Throwable ex) {
        logger.logStackTrace(ex);
    }

    public static void logDetail(String msg) {
        logger.detail(msg);
    }

}
