/*
 * Writes SDK log output to Android's Log, filtered by a minimum level that defaults to ERROR and
 * by GpLog's global switch. Each level method checks isLoggable and then calls printLog. printLog
 * turns "{}" placeholders into String.format arguments, appends the stack trace of a trailing
 * Throwable, and for debugEntire splits long messages into numbered 4000-character chunks. The wtf
 * methods test against level 8 and write through Log.wtf rather than Log.println.
 */
package com.welsavel.sdk;

import android.util.Log;

import java.util.Arrays;

@Deprecated
public class SdkDefaultLogger implements SdkLogger {
    /**
     * Chunking example: a 9500-character message becomes three chunks of 4000, 4000 and 1500
     * characters.
     */
    private static final int CHUNK_SIZE = 4000;
    private int logLevel;

    public SdkDefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public SdkDefaultLogger() {
        this(Log.ERROR);
    }

    public boolean isLoggable(String tag, int level) {
        // A message passes when its level is at or above the configured one. With the default
        // ERROR, d calls at DEBUG are dropped, while e calls and wtf calls at 8 are written.
        return this.logLevel <= level;
    }

    public int getLogLevel() {
        return this.logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void debugEntire(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, Log.DEBUG)) {
            printLog(Log.DEBUG, true, tag, msg, args);
        }
    }

    /**
     * Writes nothing at any level, unlike the other two-argument level methods.
     */
    public void v(String tag, String msg) {}

    public void v(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, Log.VERBOSE)) {
            printLog(Log.VERBOSE, false, tag, msg, args);
        }
    }

    public void v(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.VERBOSE)) {
            // The Throwable arrives as the only varargs element, so printLog appends its stack
            // trace to the message.
            printLog(Log.VERBOSE, false, tag, msg, t);
        }
    }

    public void d(String tag, String msg) {
        if (this.isLoggable(tag, Log.DEBUG)) {
            printLog(Log.DEBUG, false, tag, msg);
        }
    }

    public void d(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, Log.DEBUG)) {
            printLog(Log.DEBUG, false, tag, msg, args);
        }
    }

    public void d(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.DEBUG)) {
            printLog(Log.DEBUG, false, tag, msg, t);
        }
    }

    public void i(String tag, String msg) {
        if (this.isLoggable(tag, Log.INFO)) {
            printLog(Log.INFO, false, tag, msg);
        }
    }

    public void i(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, Log.INFO)) {
            printLog(Log.INFO, false, tag, msg, args);
        }
    }

    public void i(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.INFO)) {
            printLog(Log.INFO, false, tag, msg, t);
        }
    }

    public void w(String tag, String msg) {
        if (this.isLoggable(tag, Log.WARN)) {
            printLog(Log.WARN, false, tag, msg);
        }
    }

    public void w(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, Log.WARN)) {
            printLog(Log.WARN, false, tag, msg, args);
        }
    }

    public void w(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.WARN)) {
            printLog(Log.WARN, false, tag, msg, t);
        }
    }

    public void e(String tag, String msg) {
        if (this.isLoggable(tag, Log.ERROR)) {
            printLog(Log.ERROR, false, tag, msg);
        }
    }

    public void e(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, Log.ERROR)) {
            printLog(Log.ERROR, false, tag, msg, args);
        }
    }

    public void e(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.ERROR)) {
            printLog(Log.ERROR, false, tag, msg, t);
        }
    }

    public void wtf(String tag, String msg) {
        // Passes isWtf true so the message, or each chunk, goes through Log.wtf.
        if (this.isLoggable(tag, 8)) {
            printLog(8, false, true, tag, msg);
        }
    }

    public void wtf(String tag, String msg, Object... args) {
        if (this.isLoggable(tag, 8)) {
            printLog(8, false, true, tag, msg, args);
        }
    }

    public void wtf(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, 8)) {
            printLog(8, false, true, tag, msg, t);
        }
    }

    public void log(int level, String tag, String msg) {
        this.log(level, tag, msg, false);
    }

    public void log(int level, String tag, String msg, boolean force) {
        // force bypasses only the level check; the global switch in printLog still applies.
        if (force || this.isLoggable(tag, level)) {
            printLog(level, false, tag, msg);
        }
    }

    private static void printLog(int level, boolean chunkMessage, String tag, String msg, Object... args) {
        // Non-wtf path: output goes through Log.println at the given level.
        printLog(level, chunkMessage, false, tag, msg, args);
    }

    private static void printLog(int level, boolean chunkMessage, boolean isWtf, String tag, String msg, Object... args) {
        // When global logging is off, nothing is formatted or written, whatever the level.
        if (!GpLog.isGlobalLoggingEnabled()) {
            return;
        }
        String message;
        Throwable thrown;

        // A trailing Throwable argument is appended as a stack trace rather than formatted.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            Object[] copyOf = Arrays.copyOf(args, args.length - 1);
            thrown = (Throwable) args[args.length - 1];
            message = formatMessage(msg, copyOf) + '\n'
                    + Log.getStackTraceString(thrown);
        } else {
            message = formatMessage(msg, args);
        }

        // Only debugEntire requests chunking; other methods write long messages as one call.
        if (chunkMessage && message.length() > CHUNK_SIZE) {
            // Ceiling division: 8001 characters gives 2, plus 1 for the remainder, so 3 chunks.
            int totalMessages = message.length() / CHUNK_SIZE;
            if (message.length() % CHUNK_SIZE > 0) {
                ++totalMessages;
            }
            for (int i = 0; i < totalMessages; i++) {
                int start = i * CHUNK_SIZE;
                int end = (i + 1) * CHUNK_SIZE;
                // Clips the last chunk to the message end so substring stays in range.
                if (end >= message.length()) {
                    end = message.length();
                }
                String chunk = message.substring(start, end);
                if (isWtf) {
                    Log.wtf(tag, "Log message chunk " + (i + 1) + " of " + totalMessages + ":\n" + chunk);
                } else {
                    Log.println(level, tag, "Log message chunk " + (i + 1) + " of " + totalMessages + ":\n" + chunk);
                }
            }
        } else if (isWtf) {
            Log.wtf(tag, message);
        } else {
            Log.println(level, tag, message);
        }
    }

    private static String formatMessage(String msg, Object... args) {
        String s;
        try {
            // Example: "done in {}ms" with args [12] becomes "done in %sms" and formats to "done
            // in 12ms".
            s = String.format(msg.replaceAll("\\{\\}", "%s"), args);
        } catch (Exception e) {
            // If formatting throws, the raw message is kept and the arguments are appended in
            // Arrays.toString form.
            s = msg + Arrays.toString(args);
        }
        return s;
    }

}
