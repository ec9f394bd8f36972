/*
 * Handles local detection results for lenses where searches start from a tap. Results are
 * forwarded to listeners and stored in the results manager that handleTap reads. The cooldown only
 * limits forwarding to listeners, not storage.
 */
package it.dralefen.sdk.internal.lens;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.DralefenLocalDetectionResultsManager;
import it.dralefen.sdk.internal.DralefenSessionInternal;
import it.dralefen.sdk.internal.DralefenTrackingAnimationDelegate;
import it.dralefen.sdk.internal.util.Logging;

import java.util.List;

/**
 * Lens controller that forwards local detection results to listeners and keeps them
 * for searches started by a tap. Each instance represents a single lens.
 *
 */
public class DralefenLensController extends DralefenBaseLensController {

    DralefenLensController(String lensId,
                        DralefenSessionInternal session,
                        DetectorFactory detectorFactory,
                        DralefenLocalDetectionResultsManager localDetectionResultsManager,
                        LocalDetectorNotificationController localDetectorNotificationController,
                        int height,
                        int width,
                        int displayOrientation,
                        @Nullable DralefenTrackingAnimationDelegate dralefenTrackingAnimationDelegate) {
        super(lensId,
                session,
                detectorFactory,
                localDetectionResultsManager,
                localDetectorNotificationController,
                height,
                width,
                displayOrientation,
                dralefenTrackingAnimationDelegate);
    }

    @Override
    public void onLocalDetectorResultsReceived(@Nullable List<DetectorResult> results) {
        Logging.getInstance().d(TAG, "onLocalDetectorResultsReceived: " + (results != null ? results.size() : "empty"));
        // An empty non-null list still passes this check; the cooldown is started only when
        // listeners exist to receive results.
        if (!isInDetectionCooldown() && (results != null)) {
            if (session.hasDetectionListeners()) {
                forwardDetectorResultsToListeners(results);
                detectionCooldownTimestamp = System.currentTimeMillis();
            }
        }
        // Updated on every callback, including null results and callbacks during cooldown, so a
        // tap sees the latest detection state.
        localDetectionResultsManager.updateResults(results);
        if (trackingDelegate != null) {
            trackingDelegate.trackDetectorResults(results);
        }

        // Cleared at the end so the next frame can start a new detection task.
        detectionInProgress = false;
    }

}
