package it.dralefen.sdk.util;

/**
 * A logger the host installs with DralefenLogging.setLogger to receive the SDK's log lines.
 */
public interface DralefenLogger {

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);

    void i(String tag, String message);

    void i(String tag, String message, Throwable throwable);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);
}
