package it.dralefen.sdk.internal;

/**
 * A debugging hook that DralefenDebug.setDebugDelegate takes; it declares nothing.
 */
public interface DralefenDebugDelegate {
}
