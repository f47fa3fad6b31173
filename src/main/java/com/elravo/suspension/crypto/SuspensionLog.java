/*
 * Sends the suspension module's debug messages and exception stack traces to one shared Logger
 * created with two tags.
 */
package com.elravo.suspension.crypto;

import com.elravo.core.logs.Logger;

/**
 * 悬浮窗日志公共类
 */
public final class SuspensionLog {

    private static final Logger logger = new Logger("Suspension", "SuspensionDetail");


    public static void debug(String msg) {
        logger.d(msg);

    }

    public static void logError(Throwable e) {
        logger.logStackTrace(e);
    }
}
