/*
 * Provides a thin static layer over Timber. Each level method forwards to Timber after replacing a
 * null message with "null". plant installs the LogPrinter tree that output passes through, and
 * logJson runs the text through LogParser.formatJson before logging it at verbose level.
 */
package cn.garmevio.apiManage.utils.log;

import timber.log.Timber;

/**
 * For log process(Output all logger)
 */
public class PLog {
    public static boolean enabled = true;

    protected PLog() {
    }

    /**
     * Entrance of the logger usage
     */
    public static void plant() {
        // Timber discards calls until a tree is planted, so this must run before any output
        // appears; each further call plants another LogPrinter and duplicates output.
        Timber.plant(new LogPrinter());
    }

    public static Timber.Tree tag(String tag) {
        // Timber.tag applies the tag only to the next log call made on the same thread.
        return Timber.tag(tag);
    }

    public static void verbose(String message, Object... args) {
        Timber.v(nonNull(message), args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(nonNull(message), args);
    }

    public static void info(String message, Object... args) {
        Timber.i(nonNull(message), args);
    }

    public static void error(Throwable error, String message, Object... args) {
        Timber.e(error, nonNull(message), args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(nonNull(message), args);
    }

    public static void logJson(String msg) {
        Timber.v(LogParser.formatJson(msg), new Object[0]);
    }

    public static void log(String message) {
        // The message is passed as the argument to "%s", so a literal percent sign in it is not
        // read as a format specifier.
        Timber.v("%s", nonNull(message));
    }

    public static void log(String tag, String message) {
        // Tags only this one call, then logs the message verbatim in the same way as log(message).
        Timber.tag(tag).v("%s", nonNull(message));
    }

    public static void print(String message) {
        log(message);
    }

    public static void tagLog(String tag, String message) {
        log(tag, message);
    }

    /**
     * Replaces null so Timber always receives a string.
     */
    private static String nonNull(String msg) {
        if (msg == null) {
            msg = "null";
        }
        return msg;
    }
}
