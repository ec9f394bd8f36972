/*
 * Turns one frame's bytes and dimensions into detector results.
 */
package it.dralefen.sdk.internal.lens;

import java.util.List;

public interface DralefenDetector {

    List<DetectorResult> getDetectorResultsFromFrameData(byte[] data, int width, int height);
}
