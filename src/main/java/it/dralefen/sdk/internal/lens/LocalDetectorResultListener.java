/*
 * Receives the combined detection results for one frame; the list may be null.
 */
package it.dralefen.sdk.internal.lens;

import androidx.annotation.Nullable;

import java.util.List;

public interface LocalDetectorResultListener {
    void onLocalDetectorResultsReceived(@Nullable List<DetectorResult> results);
}
