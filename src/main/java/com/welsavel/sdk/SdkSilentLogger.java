/*
 * SdkLogger that discards all output. isLoggable is always false, every logging method has an
 * empty body, setLogLevel is ignored, and getLogLevel returns a fixed 7.
 */
package com.welsavel.sdk;

public class SdkSilentLogger implements SdkLogger {
    @Override
    public int getLogLevel() {
        // Stays fixed because setLogLevel stores nothing.
        return 7;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // Callers that test isLoggable before building a message skip that work entirely.
        return false;
    }

    @Override
    public void debugEntire(String tag, String msg, Object... args) {
    }

    @Override
    public void v(String tag, String msg) {
    }

    @Override
    public void v(String tag, String msg, Object... args) {
    }

    @Override
    public void v(String tag, String msg, Throwable t) {
    }

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void d(String tag, String msg, Object... args) {
    }

    @Override
    public void d(String tag, String msg, Throwable t) {
    }

    @Override
    public void i(String tag, String msg) {
    }

    @Override
    public void i(String tag, String msg, Object... args) {
    }

    @Override
    public void i(String tag, String msg, Throwable t) {
    }

    @Override
    public void w(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg, Object... args) {
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
    }

    @Override
    public void e(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg, Object... args) {
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
    }

    @Override
    public void wtf(String tag, String msg) {
    }

    @Override
    public void wtf(String tag, String msg, Object... args) {
    }

    @Override
    public void wtf(String tag, String msg, Throwable t) {
    }

    @Override
    public void log(int level, String tag, String msg) {
    }

    /**
     * Even with force true nothing is written, unlike SdkDefaultLogger, where force bypasses the
     * level check.
     */
    @Override
    public void log(int level, String tag, String msg, boolean force) {
    }

    /**
     * Ignored, so the level reported by getLogLevel never changes.
     */
    @Override
    public void setLogLevel(int logLevel) {
    }
}
