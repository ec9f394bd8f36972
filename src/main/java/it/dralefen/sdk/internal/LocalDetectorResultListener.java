/*
 * Callback that receives merged detector results, or null when none matched.
 */
package it.dralefen.sdk.internal;

import android.support.annotation.Nullable;

import java.util.List;

interface LocalDetectorResultListener {
    void onDetectionResult(@Nullable List<DetectorResult> result);
}
