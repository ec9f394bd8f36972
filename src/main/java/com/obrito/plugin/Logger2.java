/*
 * Gates all plug-in logging behind one process-wide flag that setDebugLogging also mirrors into
 * the SDK logger level (VERBOSE when on, ERROR when off) and the image loader. Every public log
 * method checks the flag before doing any work, then hands the message to printChunked.
 * printChunked fills in a default tag and splits long messages into 4000-character pieces.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.welsavel.sdk.WelsavelSdk;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Logger2 {
    /**
     * AtomicBoolean lets any thread toggle or read the flag without locking.
     */
    private static final AtomicBoolean enabled = new AtomicBoolean(false);

    public static void setDebugLogging(boolean enable) {
        enabled.set(enable);
        WelsavelSdk.getLogger().setLogLevel(enable ? Log.VERBOSE : Log.ERROR);
        ImageLoader.setLoggingEnabled(enable);
    }

    public static boolean isLoggingEnabled() {
        return enabled.get();
    }

    public static void logDebug(String tag, String msg) {
        logIfEnabled(Log.DEBUG, tag, msg);
    }

    public static void logError(String tag, String msg) {
        logIfEnabled(Log.ERROR, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        logIfEnabled(Log.INFO, tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        logIfEnabled(Log.WARN, tag, msg);
    }

    /**
     * Passes a null tag, so the stack trace is logged under the default tag.
     */
    public static void logException(Throwable t) {
        if (t == null) return;
        Logger2.logError(null, Log.getStackTraceString(t));
    }

    public static void logErrorFormat(String format, Object... args) {
        // The flag is checked before formatting, so disabled logging skips the Formatter cost;
        // Locale.US keeps number formatting independent of the device locale.
        if (!enabled.get()) return;
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format(format, args);
        printChunked(Log.ERROR, null, sb.toString());
    }

    private static void logIfEnabled(int priority, String tag, String msg) {
        if (!enabled.get()) return;
        printChunked(priority, tag, msg);
    }

    /**
     * Recurses on the remainder after each 4000-character slice. For example, a 9000-character
     * message prints as pieces of 4000, 4000 and 1000. Null or empty messages print as an empty
     * line under the default tag.
     */
    private static void printChunked(int priority, String tag, String msg) {
        msg = defaultIfEmpty(msg, "");
        tag = defaultIfEmpty(tag, "sypi");
        if (msg.length() > 4000) {
            Log.println(priority, tag, msg.substring(0, 4000));
            printChunked(priority, tag, msg.substring(4000));
        }else {
            Log.println(priority, tag, msg);
        }
    }

    public static String defaultIfEmpty(String string, String defaultValue) {
        return TextUtils.isEmpty(string) ? defaultValue : string;
    }
}
