/*
 * Sends web view bridge messages to one shared Logger with fixed tags. The two-argument debug
 * folds its tag into the message text, and logError hands the throwable to the same logger for its
 * stack trace.
 */
package com.elravo.webview;

import com.elravo.core.logs.Logger;

/**
 * Log helper of the web view bridge.
 */
public final class WebViewLog {

    private static final Logger logger = new Logger("WebView", "WebViewDetail");

    public static void debug(String msg) {
        logger.d(msg);
    }

    public static void debug(String tag, String msg) {
        logger.d(tag + ": " + msg);
    }

    public static void logError(Throwable e) {
        logger.logStackTrace(e);
    }
}
