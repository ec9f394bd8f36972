/*
 * Handles local detection results for lenses that search automatically. Outside the cooldown, each
 * non-empty batch is forwarded to detection listeners, announced with a notification and sent as
 * one search request built from all results. The cooldown only starts once the session returns a
 * task for that search, so a failed submission lets the next batch try again. Every callback,
 * including those during cooldown or with no results, hands the results to the tracking delegate
 * when one is set and clears detectionInProgress.
 */
package it.dralefen.sdk.internal.lens;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;
import it.dralefen.sdk.exception.DralefenSearchTaskBuilderException;
import it.dralefen.sdk.internal.DralefenLocalDetectionResultsManager;
import it.dralefen.sdk.internal.DralefenSessionInternal;
import it.dralefen.sdk.internal.DralefenTrackingAnimationDelegate;
import it.dralefen.sdk.internal.util.Logging;

import java.util.List;

/**
 * Lens controller that submits local detection results as a search automatically.
 * <p>
 * Each instance represents a single lens.
 *
 */
public class DralefenContinuousLensController extends DralefenBaseLensController {

    DralefenContinuousLensController(String lensId,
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
    public void onLocalDetectorResultsReceived(@Nullable List<DetectorResult> detectorResults) {
        Logging.getInstance().d(TAG, "onLocalDetectorResultsReceived: " + (detectorResults != null ? detectorResults.size() : "empty"));
        // Null or empty batches skip forwarding, notification and search entirely.
        if (!isInDetectionCooldown() && (detectorResults != null) && (!detectorResults.isEmpty())) {
            if (session.hasDetectionListeners()) {
                forwardDetectorResultsToListeners(detectorResults);
            }
            if (isAutoSubmitEnabled()) {
                // Uses the corners of the first result, or null if that entry is null, together
                // with the preview orientation and size.
                localDetectorNotificationController.playNotificationWithCallback(detectorResults.get(0) != null ? detectorResults.get(0).getCorners() : null, displayOrientation, width, height);
            } else {
                localDetectorNotificationController.playNotification();
            }

            // build search request from all detectorResults
            DralefenSearchRequest searchRequest = null;
            try {
                // A builder exception leaves the request null, so nothing is submitted and no
                // cooldown starts.
                searchRequest = buildSearchRequest(detectorResults);
            } catch (DralefenSearchTaskBuilderException e) {
                Logging.getInstance().e(TAG, "automaticallySubmitLocalDetectionResults", e);
            }

            if (searchRequest != null) {
                String workflowId = session.getConfigHelper().getWorkflowIdFromLensId(lensId);
                // An empty or missing workflow ID for the lens skips the search without logging.
                if (!TextUtils.isEmpty(workflowId)) {
                    try {
                        if (session.startSearchTask(searchRequest, workflowId, this) != null) {
                            detectionCooldownTimestamp = System.currentTimeMillis();
                        }
                    } catch (DralefenInvalidSessionException e) {
                        Logging.getInstance().e(TAG, "automaticallySubmitLocalDetectionResults", e);
                    }
                }
            }
        }

        if (trackingDelegate != null) {
            trackingDelegate.trackDetectorResults(detectorResults);
        }

        // Cleared last so the base controller accepts the next frame for detection.
        detectionInProgress = false;
    }

    /**
     * Only chooses between playNotificationWithCallback and playNotification; the search is
     * submitted either way.
     */
    @VisibleForTesting
    boolean isAutoSubmitEnabled() {
        // Every lens except 1D plays the notification with callback.
        return !"dralefen.1D".equals(lensId);
    }

}
