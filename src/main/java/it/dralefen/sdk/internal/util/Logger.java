package it.dralefen.sdk.internal.util;

import it.dralefen.sdk.util.DralefenLogger;

/**
 * The SDK's own logger: the host logger's levels plus verbose, debug and wtf.
 */
public interface Logger extends DralefenLogger {

    void v(String tag, String message);

    void v(String tag, String message, Throwable throwable);

    void d(String tag, String message);

    void d(String tag, String message, Throwable throwable);

    void wtf(String tag, String message);

    void wtf(String tag, String message, Throwable throwable);
}
