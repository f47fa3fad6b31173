/*
 * Formats one log line. wrapperLog walks the pattern one character at a time, replacing each %-key
 * with its value and copying every other character. findCaller walks a fresh stack trace past
 * every frame of the logging package to find the code that logged. Each call builds a new
 * Throwable, so the cost grows with stack depth.
 */
package com.elravo.core.logs;

/**
 * Log level plus the line format. In the pattern %p is the level letter, %c the calling class,
 * %l its line, %t the thread name and %m the message.
 */
public class LogConfig {
    public final int level;
    private final int stackOffset;
    private final String pattern;

    /**
     * stackOffset skips that many more frames past the first one outside this package when
     * looking for the calling class and line.
     */
    public LogConfig(int level, int stackOffset, String pattern) {
        this.level = level;
        this.stackOffset = stackOffset;
        this.pattern = pattern;
    }

    /**
     * Errors only, as Logger.setDebugMode(false) sets.
     */
    public static LogConfig getDefault() {
        return new LogConfig(Logger.TYPE_ERROR, 0, "[%p-%l-%c]-#%t:%m");
    }

    public String wrapperLog(int type, String msg) {
        StackTraceElement caller = findCaller();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // A % at the end of the pattern has no key after it, so it is copied as it is.
            if (ch != '%' || i + 1 == pattern.length()) {
                sb.append(ch);
                continue;
            }
            // The pre-increment uses up the key character, so the loop does not copy it again.
            char key = pattern.charAt(++i);
            switch (key) {
                case 'p':
                    sb.append(levelName(type));
                    break;
                case 'c':
                    sb.append(caller == null ? "" : simpleName(caller.getClassName()));
                    break;
                case 'l':
                    // -1 marks an unknown caller line, as an empty string does for %c.
                    sb.append(caller == null ? -1 : caller.getLineNumber());
                    break;
                case 't':
                    sb.append(Thread.currentThread().getName());
                    break;
                case 'm':
                    sb.append(msg);
                    break;
                default:
                    // An unknown key is kept with its %, so %x prints %x and %% prints %%.
                    sb.append('%').append(key);
                    break;
            }
        }
        return sb.toString();
    }

    private static String levelName(int type) {
        switch (type) {
            case Logger.TYPE_DEBUG:
                return "D";
            case Logger.TYPE_INFO:
                return "I";
            case Logger.TYPE_WARN:
                return "W";
            case Logger.TYPE_ERROR:
                return "E";
            default:
                // Unknown types print as info.
                return "I";
        }
    }

    private static String simpleName(String className) {
        // lastIndexOf returns -1 for a name with no dots, so the whole name is kept; a.b.Foo$1
        // gives Foo$1.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private StackTraceElement findCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String own = "com.elravo.core.logs.";
        for (int i = 0; i < stack.length; i++) {
            // LogConfig, Logger and LoggingCore all live in this package, so the first frame
            // outside it is the code that called into logging.
            if (!stack[i].getClassName().startsWith(own)) {
                int index = i + stackOffset;
                // An offset past the end of the stack gives null instead of an index error.
                return index < stack.length ? stack[index] : null;
            }
        }
        return null;
    }
}
