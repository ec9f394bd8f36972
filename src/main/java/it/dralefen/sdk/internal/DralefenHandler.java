package it.dralefen.sdk.internal;

import android.os.Handler;

/**
 * Runs work on a handler's thread; a seam that tests can replace.
 */
class DralefenHandler {

    private final Handler handler;

    DralefenHandler(Handler handler) {
        this.handler = handler;
    }

    boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
