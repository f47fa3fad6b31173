/*
 * Gives the core packages static debug, detail and stack-trace calls that all go to one Logger,
 * built once with two tags. These wrappers sit in the logging package, so LogConfig skips them
 * when it looks for the caller.
 */
package com.elravo.core.logs;

/**
 * Static wrappers over one shared Logger for the core packages, created with the "NoahCore" and
 * "NoahCoreDetail" tags.
 */
public final class LoggingCore {
    private static final Logger logger = new Logger("NoahCore", "NoahCoreDetail");

    public static void d(String msg) {
        logger.d(msg);
    }

    public static void detail(String msg) {
        logger.detail(msg);
    }

    public static void logStacktrace(Throwable e) {
        logger.logStackTrace(e);
    }
}
