package it.dralefen.sdk.internal;

/**
 * Keeps the detection state of the camera preview: frames are analysed only while it is not
 * suspended.
 */
public interface OnDetectionStateChangeListener {
    boolean isDetectionSuspended();

    void onDetectionSuspended();

    void onDetectionResumed();
}
