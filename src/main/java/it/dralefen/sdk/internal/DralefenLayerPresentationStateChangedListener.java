package it.dralefen.sdk.internal;

/**
 * Told when an overlay is shown over the layers, and when it is removed.
 */
public interface DralefenLayerPresentationStateChangedListener {
    void onOverlayAdded();

    void onOverlayRemoved();
}
