/*
 * Receives detector results and the camera preview's size and rotation, for views that animate
 * tracking.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.lens.DetectorResult;

import java.util.List;

public interface DralefenTrackingAnimationDelegate {

    void trackDetectorResults(List<DetectorResult> results);

    void setCameraPreviewDimensions(float width, float height, int rotation);
}
