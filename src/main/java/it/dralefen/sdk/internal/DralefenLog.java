/*
 * Static methods, two per level (with and without a Throwable), pass tag, message and throwable
 * unchanged to the Logging object; nothing is filtered or formatted here.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.util.Logging;

/**
 * Forwards all Dralefen log statements to the shared Logging instance.
 */
public class DralefenLog {

    /**
     * Taken once when the class loads. The field is package-visible and not final, so code in this
     * package can replace it, which redirects every later call.
     */
    static Logging logger = Logging.getInstance();

    public static void v(String tag, String msg) {
        logger.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable t) {
        logger.v(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        logger.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        logger.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        logger.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        logger.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        logger.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        logger.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        logger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        logger.e(tag, msg, t);
    }

    public static void wtf(String tag, String msg) {
        logger.wtf(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable t) {
        logger.wtf(tag, msg, t);
    }

}
