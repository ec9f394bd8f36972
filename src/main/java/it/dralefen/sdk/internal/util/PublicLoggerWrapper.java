package it.dralefen.sdk.internal.util;

import it.dralefen.sdk.util.DralefenLogger;

/**
 * Hands the SDK's log lines to a host logger, which knows only error, info and warning: verbose and
 * debug go to info, wtf to error.
 */
public class PublicLoggerWrapper implements Logger {

    final DralefenLogger logger;

    public PublicLoggerWrapper(DralefenLogger logger) {
        this.logger = logger;
    }

    @Override
    public void v(String tag, String message) {
        logger.i(tag, message);
    }

    @Override
    public void v(String tag, String message, Throwable throwable) {
        logger.i(tag, message, throwable);
    }

    @Override
    public void d(String tag, String message) {
        logger.i(tag, message);
    }

    @Override
    public void d(String tag, String message, Throwable throwable) {
        logger.i(tag, message, throwable);
    }

    @Override
    public void i(String tag, String message) {
        logger.i(tag, message);
    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        logger.i(tag, message, throwable);
    }

    @Override
    public void w(String tag, String message) {
        logger.w(tag, message);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        logger.w(tag, message, throwable);
    }

    @Override
    public void e(String tag, String message) {
        logger.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        logger.e(tag, message, throwable);
    }

    @Override
    public void wtf(String tag, String message) {
        logger.e(tag, message);
    }

    @Override
    public void wtf(String tag, String message, Throwable throwable) {
        logger.e(tag, message, throwable);
    }
}
