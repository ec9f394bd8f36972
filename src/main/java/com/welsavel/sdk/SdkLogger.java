package com.welsavel.sdk;

/**
 * The SDK's logging interface. Levels are those of {@link android.util.Log}; wtf logs at level 8.
 * The (tag, msg, Object...) forms format msg with the arguments, where "{}" stands for "%s".
 */
public interface SdkLogger {
    int getLogLevel();

    void setLogLevel(int logLevel);

    boolean isLoggable(String tag, int level);

    /**
     * Logs a debug message whole, in chunks when it is too long for one log line.
     */
    void debugEntire(String tag, String msg, Object... args);

    void v(String tag, String msg);

    void v(String tag, String msg, Object... args);

    void v(String tag, String msg, Throwable t);

    void d(String tag, String msg);

    void d(String tag, String msg, Object... args);

    void d(String tag, String msg, Throwable t);

    void i(String tag, String msg);

    void i(String tag, String msg, Object... args);

    void i(String tag, String msg, Throwable t);

    void w(String tag, String msg);

    void w(String tag, String msg, Object... args);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Object... args);

    void e(String tag, String msg, Throwable t);

    void wtf(String tag, String msg);

    void wtf(String tag, String msg, Object... args);

    void wtf(String tag, String msg, Throwable t);

    void log(int level, String tag, String msg);

    /**
     * @param force logs whatever the level
     */
    void log(int level, String tag, String msg, boolean force);
}
