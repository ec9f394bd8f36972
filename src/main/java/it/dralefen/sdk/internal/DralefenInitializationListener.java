package it.dralefen.sdk.internal;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.internal.config.Config;

/**
 * Implemented by DralefenInternal, which receives the configuration result from
 * DralefenInitializationTask.
 */
interface DralefenInitializationListener {

    void onDralefenInitialized(Config config);

    void onDralefenInitializationFailed(DralefenError error);
}
