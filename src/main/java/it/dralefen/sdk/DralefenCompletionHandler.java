package it.dralefen.sdk;

import androidx.annotation.Nullable;

import it.dralefen.sdk.exception.DralefenError;

/**
 * Told once when an asynchronous call ends: a null error means success.
 */
public interface DralefenCompletionHandler {
    void onCompletion(@Nullable DralefenError error);
}
