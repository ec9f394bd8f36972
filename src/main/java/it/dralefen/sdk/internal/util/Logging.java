package it.dralefen.sdk.internal.util;

import android.util.Log;

import it.dralefen.sdk.util.DralefenLogger;
import it.dralefen.sdk.util.DralefenLogging;

/**
 * The one logger every SDK class writes to. Lines below the log level are dropped; the rest go to
 * the logger that was set, or to android.util.Log when none was. The level starts at
 * DralefenLogging.DEFAULT, which lets nothing through.
 */
public class Logging implements Logger {

    private static Logging sInstance;

    private Logger logger;
    private int logLevel = DralefenLogging.DEFAULT;

    public static synchronized Logging getInstance() {
        if (sInstance == null) {
            sInstance = new Logging();
        }
        return sInstance;
    }

    private Logging() {
    }

    /** The logger that was set: the host's own, when it came through DralefenLogging's wrapper. */
    public DralefenLogger getLogger() {
        return logger instanceof PublicLoggerWrapper ? ((PublicLoggerWrapper) logger).logger : logger;
    }

    public synchronized void setLogger(Logger logger) {
        this.logger = logger;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    private boolean isLoggable(int level) {
        return level >= logLevel;
    }

    @Override
    public void v(String tag, String message) {
        if (isLoggable(Log.VERBOSE)) {
            if (logger != null) logger.v(tag, message); else Log.v(tag, message);
        }
    }

    @Override
    public void v(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            if (logger != null) logger.v(tag, message, throwable); else Log.v(tag, message, throwable);
        }
    }

    @Override
    public void d(String tag, String message) {
        if (isLoggable(Log.DEBUG)) {
            if (logger != null) logger.d(tag, message); else Log.d(tag, message);
        }
    }

    @Override
    public void d(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.DEBUG)) {
            if (logger != null) logger.d(tag, message, throwable); else Log.d(tag, message, throwable);
        }
    }

    @Override
    public void i(String tag, String message) {
        if (isLoggable(Log.INFO)) {
            if (logger != null) logger.i(tag, message); else Log.i(tag, message);
        }
    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.INFO)) {
            if (logger != null) logger.i(tag, message, throwable); else Log.i(tag, message, throwable);
        }
    }

    @Override
    public void w(String tag, String message) {
        if (isLoggable(Log.WARN)) {
            if (logger != null) logger.w(tag, message); else Log.w(tag, message);
        }
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.WARN)) {
            if (logger != null) logger.w(tag, message, throwable); else Log.w(tag, message, throwable);
        }
    }

    @Override
    public void e(String tag, String message) {
        if (isLoggable(Log.ERROR)) {
            if (logger != null) logger.e(tag, message); else Log.e(tag, message);
        }
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            if (logger != null) logger.e(tag, message, throwable); else Log.e(tag, message, throwable);
        }
    }

    @Override
    public void wtf(String tag, String message) {
        if (isLoggable(Log.ASSERT)) {
            if (logger != null) logger.wtf(tag, message); else Log.wtf(tag, message);
        }
    }

    @Override
    public void wtf(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ASSERT)) {
            if (logger != null) logger.wtf(tag, message, throwable); else Log.wtf(tag, message, throwable);
        }
    }
}
