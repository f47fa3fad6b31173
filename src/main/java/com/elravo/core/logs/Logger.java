/*
 * Writes leveled messages to Android Log under a normal tag or a detail tag. Output is gated by
 * the static config level, and detail calls are also gated by detailLogging. init runs once per
 * process and turns on debug or detail logging when a companion package named after this app
 * passes a signature and expiry check; while it does, setDebugMode and setDebugDetailMode are
 * ignored. printLog splits long messages into 3 KB pieces.
 */
package com.elravo.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log printing toolkit
 */

public class Logger {
    /**
     * A higher number means more verbose. Each method prints only when config.level is at least
     * its type; for example, at level INFO (1), d() is silent while i(), w() and e() print.
     */
    public static final int TYPE_DEBUG = 2;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARN = 0;
    public static final int TYPE_ERROR = -1;
    private final String tag;
    private final String detailTag;
    /**
     * Starts from LogConfig.getDefault and is replaced by applyDebugConfig. Its level gates output
     * and its wrapperLog formats messages.
     */
    private static LogConfig config = LogConfig.getDefault();
    /**
     * Gates the detail methods; only setDetailMode sets it.
     */
    private static boolean detailLogging;
    /**
     * Set by init from the companion package. When either flag is true, the public mode setters
     * change nothing.
     */
    private static boolean detailEnabled;
    private static boolean debugEnabled;
    /**
     * Set inside the synchronized block so that concurrent init calls do the lookup only once.
     */
    private static volatile boolean initialized;

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    /**
     * Collects the MD5 digest of the package's first signing certificate, its versionName, and the
     * debug_level and validity_hours meta-data. Any failure, such as the package not being
     * installed or missing meta-data, is caught and yields null.
     */
    private static SignedDebugInfo loadDebugInfo(Context context, String authority) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo apkInfo = manager.getPackageInfo(authority,
                    PackageManager.GET_SIGNATURES);
            byte[] cert = apkInfo.signatures[0].toByteArray();

            MessageDigest md = MessageDigest.getInstance("Md5");
            md.update(cert);
            byte[] digests = md.digest();
            char[] chars = new char[]{'F', 'E', 'D', 'C', 'B', 'A', '9', '8', '7', '6', '5',
                    '4', '3', '2', '1', '0'};
            StringBuilder builder = new StringBuilder(digests.length * 2);

            /* Turn to hex, convert the binary data to hex */
            for (int i = 0; i < digests.length; i++) {
                // Each byte gives two characters, high nibble first, each nibble (0 to 15)
                // indexing chars; a 16-byte digest gives 32 characters.
                builder.append(chars[(digests[i] & 0xf0) >>> 4]);
                builder.append(chars[digests[i] & 0x0f]);
            }

            ApplicationInfo applicationInfo = manager.getApplicationInfo(authority, PackageManager
                    .GET_META_DATA);
            return new SignedDebugInfo(builder.toString(), apkInfo.versionName,
                    applicationInfo.metaData.getString("debug_level"),
                    applicationInfo.metaData.getInt("validity_hours"));
        } catch (Throwable e) {
            Log.d("NoahCoreLogger", e.getMessage());
        }
        return null;
    }

    /**
     * Package log with the configured format
     */
    private static String wrapLog(int type, String msg) {
        String log;
        log = config.wrapperLog(type, msg);
        return log;
    }

    /**
     * Emits at most 3072 characters per Log call; for example, 7000 characters give pieces of
     * 3072, 3072 and 856. Only the first piece may use detailTag, because detail is cleared after
     * it. A null content makes a single call.
     */
    private void printLog(int type, String content, boolean detail) {
        do {
            int length = (content == null ? 0 : content.length());
            String remain = null;
            if (length > 3 * 1024) {
                String temp = content.substring(0, 3 * 1024);
                remain = content.substring(3 * 1024);
                content = temp;
            }

            String realTag = detail ? detailTag : tag;
            switch (type) {
                case TYPE_DEBUG:
                    Log.d(realTag, content);
                    break;

                case TYPE_INFO:
                    Log.i(realTag, content);
                    break;

                case TYPE_WARN:
                    Log.w(realTag, content);
                    break;
                case TYPE_ERROR:
                    Log.e(realTag, content);
                    break;
                // Unknown types are written at info priority.
                default:
                    Log.i(realTag, content);
                    break;
            }
            content = remain;
            detail = false;
        } while (content != null);
    }

    /**
     * Strings print as they are, and null prints as "null". Other objects print their class name
     * and public fields (getFields includes inherited ones), separated by tabs. Reflection errors
     * are routed to logStackTrace, which logs them at warn level.
     */
    private void logObject(Object object) {
        if (config.level < TYPE_DEBUG) {
            return;
        }

        if (object == null) {
            printLog(TYPE_DEBUG, String.valueOf("null"), false);
            return;
        } else if (object instanceof String) {
            printLog(TYPE_DEBUG, String.valueOf(object), false);
            return;
        }

        StringBuffer sb = new StringBuffer();
        Class<?> c = object.getClass();
        sb.append(object.getClass().getName() + "\n");
        try {
            Field[] fields = c.getFields();
            for (Field field : fields) {
                sb.append(field.getName() + ": " + field.get(object) + "\t");
            }
            printLog(TYPE_DEBUG, sb.toString(), false);
        } catch (SecurityException e) {
            logStackTrace(e);
        } catch (IllegalArgumentException e) {
            logStackTrace(e);
        } catch (IllegalAccessException e) {
            logStackTrace(e);
        }
    }

    private void logMessage(String msg, boolean detail) {
        if (config.level < TYPE_DEBUG) {
            return;
        }

        String content = wrapLog(TYPE_DEBUG, msg);
        printLog(TYPE_DEBUG, content, detail);
    }

    /**
     * Replaces the whole config: true selects DEBUG, so every method prints, and false selects
     * ERROR, so only e() prints.
     */
    private static void applyDebugConfig(boolean auto) {
        config = new LogConfig(auto ? TYPE_DEBUG : TYPE_ERROR, 0,
                "[%p-%l-%c]-#%t:%m");
    }

    /**
     * The banner and objects bypass wrapLog. Objects are always logged under the normal tag, even
     * when detail is true.
     */
    private void logSection(boolean detail, String title, Object... objects) {
        if (config.level < TYPE_DEBUG) {
            return;
        }
        printLog(TYPE_DEBUG, "\n\n\n=========== " + title + " ===========\n", detail);

        for (Object object : objects) {
            logObject(object);
        }
    }

    private void logStrings(boolean detail, String... strings) {
        if (config.level < TYPE_DEBUG) {
            return;
        }

        StringBuilder  sb = new StringBuilder();
        for (String string : strings) {
            sb.append(string);
        }

        printLog(TYPE_DEBUG, wrapLog(TYPE_DEBUG, sb.toString()), detail);
    }

    /**
     * Enabling also raises the level to DEBUG, because detail output passes the DEBUG gate in
     * logMessage and the other helpers. Disabling leaves config unchanged.
     */
    private static void setDetailMode(boolean enable) {
        if (enable) {
            applyDebugConfig(true);
        }
        detailLogging = enable;
    }

    public static void init(Context context) {
        synchronized (Logger.class) {
            if (initialized) {
                return;
            }
            // The flag is set before the lookup, so a failed lookup is never retried.
            initialized = true;
        }
        // The companion package's name is this app's package name with ".ps.tools.debug" appended.
        SignedDebugInfo debugInfo = loadDebugInfo(context, context.getPackageName() + "" +
                ".ps.tools.debug");
        debugEnabled = debugInfo != null && debugInfo.isInstalled();
        // Detail mode needs debug mode plus a debug_level meta-data value of "detail".
        detailEnabled = debugEnabled && TextUtils.equals(debugInfo.debugLevel, "detail");
        Log.d("NoahCoreLogger", "init: " + debugEnabled + " " + detailEnabled);
        if (detailEnabled) {
            Logger.setDetailMode(true);
        } else if (debugEnabled) {
            Logger.applyDebugConfig(true);
        }
    }

    /**
     * Only has an effect when init found no valid companion package.
     */
    public static void setDebugDetailMode(boolean enable) {
        Log.d("NoahCoreLogger", "setDebugDetailMode: " + enable);
        if (!detailEnabled && !debugEnabled) {
            setDetailMode(enable);
        } else {
            Log.d("NoahCoreLogger", "setDebugDetailMode ignore: " + enable);
        }
    }

    public static void setDebugMode(boolean enable) {
        Log.d("NoahCoreLogger", "setDebugMode: " + enable);
        if (!detailEnabled && !debugEnabled) {
            applyDebugConfig(enable);
        } else {
            Log.d("NoahCoreLogger", "setDebugMode ignore: " + enable);
        }
    }

    public void d(String msg) {
        logMessage(msg, false);
    }

    /**
     * These detail overloads stay silent unless detailLogging is on.
     */
    public void detail(String msg) {
        if (detailLogging) {
            logMessage(msg, true);
        }
    }

    public void d(String title, Object... objects) {
        logSection(false, title, objects);
    }

    public void detail(String title, Object... objects) {
        if (detailLogging) {
            logSection(true, title, objects);
        }
    }

    public void d(String... strings) {
        logStrings(false, strings);
    }

    public void detail(String... strings) {
        if (detailLogging) {
            logStrings(true, strings);
        }
    }

    public void w(String msg) {
        if (config.level < TYPE_WARN) {
            return;
        }
        String content = wrapLog(TYPE_WARN, msg);
        printLog(TYPE_WARN, content, false);
    }

    public void e(String msg) {
        if (config.level < TYPE_ERROR) {
            return;
        }
        String content = wrapLog(TYPE_ERROR, msg);
        printLog(TYPE_ERROR, content, false);
    }

    public void i(String msg) {
        // Prints only at level INFO or DEBUG.
        if (config.level <= TYPE_WARN) {
            return;
        }
        String content = wrapLog(TYPE_INFO, msg);
        printLog(TYPE_INFO, content, false);
    }

    public void i(String tag, String msg) {
        // The tag argument becomes a message prefix, not the Android log tag.
        i(tag + ": " + msg);
    }

    /**
     * The full trace is logged as one warn message, so printLog splits it when it exceeds 3 KB.
     */
    public void logStackTrace(Throwable e) {
        if (e == null) {
            return;
        }

        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        sw.flush();
        w(sw.toString());
    }

    /**
     * Values read from the companion package by loadDebugInfo.
     */
    static final class SignedDebugInfo {

        String sign;
        String versionName;
        String debugLevel;
        long validityHours;

        SignedDebugInfo(String sign, String versionName, String debugLevel, long validityHours) {
            this.sign = sign;
            this.versionName = versionName;
            this.debugLevel = debugLevel;
            this.validityHours = validityHours;
        }

        /**
         * Returns true only when sign equals the fixed digest string and the time since
         * versionName, parsed as a yyyy-MM-dd date at local midnight, is under validityHours.
         * Example: 48 hours gives a limit of 172,800,000 ms, computed in long, so a build dated
         * two days ago has already expired. A parse failure or null versionName returns false.
         */
        final boolean isInstalled() {
            try {
                long nowMills = (new java.util.Date()).getTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.ENGLISH);

                long buildMills = format.parse(versionName).getTime();
                if (TextUtils.equals(sign, "277FC6468566CA8C4495D13310441DFA")) {
                    boolean available = (nowMills - buildMills) < validityHours * 60 * 60 * 1000;
                    if (!available) {
                        return false;
                    }
                    return true;
                }
            } catch (Throwable e) {
            }
            return false;
        }
    }

    /**
     * Holds the same fields and expiry check as SignedDebugInfo, plus a detail-level test.
     */
    private static class DebugApk {
        String sign;
        String versionName;
        String debugLevel;
        long validityHours;

        boolean installed() {
            try {
                long nowMills = (new java.util.Date()).getTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.ENGLISH);

                long buildMills = format.parse(versionName).getTime();
                if (TextUtils.equals(sign, "277FC6468566CA8C4495D13310441DFA")) {
                    boolean available = (nowMills - buildMills) < validityHours * 60 * 60 * 1000;
                    if (!available) {
                        return false;
                    }
                    return true;
                }
            } catch (Throwable e) {
            }
            return false;
        }

        boolean isDetailEnabled() {
            return TextUtils.equals(debugLevel, "detail");
        }

        DebugApk(String sign, String versionName, String debugLevel, long validityHours) {
            this.sign = sign;
            this.versionName = versionName;
            this.debugLevel = debugLevel;
            this.validityHours = validityHours;
        }
    }

    /**
     * Has SOURCE retention, so it is kept only in source and not in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {}

}
