/*
 * Sends Android log output through one process-wide on/off switch, plus a per-object flag for
 * instance logging. The static level helpers, the printf-style variants, the stack helpers and the
 * instance log method all end in printChunked. printChunked puts defaults in place of an empty tag
 * or message and writes long text as several entries. An instance's own flag starts false, so its
 * log method stays silent until setEnabled(true) is called, and even then only while the global
 * switch is on.
 */
package com.welsavel.sdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class GpLog
{
    /**
     * Upper bound on the characters passed to one Log.println call: a 9000-character message
     * becomes entries of 4000, 4000 and 1000.
     */
    public static final int MAX_LINE_LENGTH = 4000;

    public static void setGlobalLoggingIsEnabled(boolean globalLoggingIsEnabled)
    {
        // The AtomicBoolean makes a change here visible to logging calls on other threads without
        // locking.
        globalEnabled.set(globalLoggingIsEnabled);
    }

    public static boolean isGlobalLoggingEnabled()
    {
        return globalEnabled.get();
    }

    public static void d(String tag, String message)
    {
        logIfGlobalEnabled(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String fmt, Object... args)
    {
        // Formatting happens only after the global check in logFormatted, so disabled logging pays
        // no formatting cost.
        logFormatted(Log.DEBUG, tag, fmt, args);
    }

    public static void e(String tag, String message)
    {
        logIfGlobalEnabled(Log.ERROR, tag, message);
    }

    public static void e(String tag, String fmt, Object... args)
    {
        logFormatted(Log.ERROR, tag, fmt, args);
    }

    public static void i(String tag, String message)
    {
        logIfGlobalEnabled(Log.INFO, tag, message);
    }

    public static void v(String tag, String message)
    {
        logIfGlobalEnabled(Log.VERBOSE, tag, message);
    }

    public static void w(String tag, String message)
    {
        logIfGlobalEnabled(Log.WARN, tag, message);
    }

    public static void wtf(String tag, String message)
    {
        logIfGlobalEnabled(Log.ASSERT, tag, message);
    }

    public static void logStackTrace(Throwable e)
    {
        if (e == null){ return; }
        // The null tag is replaced by "gp-SDK" in printChunked, and the trace is written at ERROR
        // priority.
        e(null, Log.getStackTraceString(e));
    }

    /**
     * Developer only.
     * Use this like printf for your dev logging needs.
     * @param fmt the format string
     * @param args the arguments for the string format.
     */
    public static void dev(String fmt, Object...args)
    {
        if ( ! GpLog.globalEnabled.get())
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps number formatting the same whatever the device locale is.
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format(fmt, args);
        printChunked(Log.ERROR, null, sb.toString());
    }

    public static void dev(String s)
    {
        logIfGlobalEnabled(Log.ERROR, null, s);
    }

    /**
     * Dev-only way to log the calling class and method.
     */
    public static void callingMethods()
    {
        if ( ! GpLog.globalEnabled.get())
        {
            return;
        }
        // Frame 0 is this method itself, so the loop starts at 1. It prints at most three caller
        // frames (indexes 1 to 3), and the length check stops it early on a shorter stack.
        final StackTraceElement[] stack = new Exception().getStackTrace();
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        int i = 1;
        while(i < 4 && stack.length >= i + 1)
        {
            final StackTraceElement curElement = stack[i++];
            formatter.format("%s.%s:%d\n", curElement.getClassName(), curElement.getMethodName(),
                curElement.getLineNumber());
        }
        printChunked(Log.ERROR, null, sb.toString());
    }

    public static void callingMethods(String message)
    {
        if ( ! GpLog.globalEnabled.get())
        {
            return;
        }
        final StackTraceElement[] stack = new Exception().getStackTrace();
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format("%s\n", message);
        int i = 1;
        // Same walk as callingMethods(), but it allows up to five caller frames (indexes 1 to 5)
        // after the message line.
        while(i < 6 && stack.length >= i + 1)
        {
            final StackTraceElement curElement = stack[i++];
            formatter.format("%s.%s:%d\n", curElement.getClassName(), curElement.getMethodName(),
                curElement.getLineNumber());
        }
        printChunked(Log.ERROR, null, sb.toString());
    }

    public boolean isEnabled()
    {
        return loggingEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.loggingEnabled = enabled;
    }

    /**
     * loggingEnabled is not set here, so it keeps the boolean default of false.
     */
    public GpLog(int id)
    {
        this.instanceId = id;
    }

    public void log(String message)
    {
        // Uses a fixed tag and prefixes the instance id: id 7 with "hi" logs "[7] hi". Output
        // needs both this instance's flag and the global switch.
        printIfEnabled(Log.DEBUG, "gp-SDK", String.format(Locale.US, "[%d] %s", instanceId, message),
            loggingEnabled);
    }

    private static void logIfGlobalEnabled(int priority, String tag, String message)
    {
        printIfEnabled(priority, tag, message, globalEnabled.get());
    }

    private static void printIfEnabled(int priority, String tag, String message, boolean enabled)
    {
        if ( ! globalEnabled.get() || ! enabled) // both the global switch and the passed flag gate output here
        {
            return;
        }
        printChunked(priority, tag, message);
    }

    private static void logFormatted(int priority, String tag, String fmt, Object... args)
    {
        if ( ! globalEnabled.get())
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format(fmt, args);
        printChunked(priority, tag, sb.toString());
    }

    private static void printChunked(int priority, String tag, String message)
    {
        // A null or empty message is logged as an empty string rather than skipped.
        message = checkString(message, "");
        tag = checkString(tag, "gp-SDK");
        if (message.length() > MAX_LINE_LENGTH)
        {
            Log.println(priority, tag, message.substring(0, MAX_LINE_LENGTH));
            // Each recursive call writes the first 4000 characters and recurses on the rest, so a
            // message of length n produces ceil(n/4000) entries.
            printChunked(priority, tag, message.substring(MAX_LINE_LENGTH));
        }
        else
        {
            Log.println(priority, tag, message);
        }
    }

    public static String checkString(String string, String defaultString)
    {
        // TextUtils.isEmpty is true for both null and "", so either one yields the default.
        if (TextUtils.isEmpty(string))
        {
            return defaultString;
        }
        else
        {
            return string;
        }
    }

    /**
     * Starts true, so static logging is on until it is switched off.
     */
    private static final AtomicBoolean globalEnabled = new AtomicBoolean(true);

    private final int instanceId;
    private       boolean   loggingEnabled;
}
