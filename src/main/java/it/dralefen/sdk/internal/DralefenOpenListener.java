package it.dralefen.sdk.internal;

import it.dralefen.sdk.exception.DralefenError;

/**
 * Told how an open ends: the config was fetched, or the error that stopped it.
 */
public interface DralefenOpenListener {

    void onDralefenOpenSuccess();

    void onDralefenOpenFailed(DralefenError error);
}
