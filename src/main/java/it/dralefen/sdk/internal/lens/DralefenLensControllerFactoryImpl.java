/*
 * Builds the lens controller for a lens ID after checking the ID against the session's config. The
 * 1D and 2D lenses get the continuous, auto-submitting controller, and the 3D lens gets the
 * tap-driven controller. The universal lens gets either one, depending on the UI parameters. Any
 * other ID, or one the config rejects, raises a DralefenError of type INVALID_LENS.
 */
package it.dralefen.sdk.internal.lens;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.internal.DralefenLocalDetectionResultsManager;
import it.dralefen.sdk.internal.DralefenSessionInternal;
import it.dralefen.sdk.internal.DralefenTrackingAnimationDelegate;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.util.HashMap;

public class DralefenLensControllerFactoryImpl implements DralefenLensControllerFactory {

    public DralefenLensControllerFactoryImpl() {
    }

    @Override
    public DralefenBaseLensController create(String lensId, DralefenSessionInternal session, DetectorFactory detectorFactory, DralefenLocalDetectionResultsManager localDetectionResultsManager, LocalDetectorNotificationController localDetectorNotificationController, int height, int width, int displayOrientation, @Nullable DralefenTrackingAnimationDelegate trackingDelegate, @Nullable HashMap<String, Object> uiParams) {
        // Checked before anything else, so an invalid ID fails without touching the tracking
        // delegate.
        if (!session.getConfigHelper().isValidLensId(lensId)) {
            throw new DralefenError(DralefenErrorType.INVALID_LENS);
        }
        if (trackingDelegate != null) {
            // Called with width before height, the opposite of this method's parameter order; this
            // runs for every config-valid ID before the controller type is chosen, including IDs
            // that then fail at the default case.
            trackingDelegate.setCameraPreviewDimensions(width, height, displayOrientation);
        }
        switch (lensId) {
            case "dralefen.1D":
            case "dralefen.2D":
                return new DralefenContinuousLensController(lensId,
                        session,
                        detectorFactory,
                        localDetectionResultsManager,
                        localDetectorNotificationController,
                        height,
                        width,
                        displayOrientation,
                        trackingDelegate);
            case "dralefen.3D":
                return new DralefenLensController(lensId,
                        session,
                        detectorFactory,
                        localDetectionResultsManager,
                        localDetectorNotificationController,
                        height,
                        width,
                        displayOrientation,
                        trackingDelegate);
            case "dralefen.universal":
                // For example, uiParams for which the helper returns true yield a
                // DralefenContinuousLensController, while a false answer yields a
                // DralefenLensController.
                boolean shouldCaptureContinuously = shouldCaptureContinuously(lensId, uiParams);
                if (shouldCaptureContinuously) {
                    return new DralefenContinuousLensController(lensId,
                            session,
                            detectorFactory,
                            localDetectionResultsManager,
                            localDetectorNotificationController,
                            height,
                            width,
                            displayOrientation,
                            trackingDelegate);
                } else {
                    return new DralefenLensController(lensId,
                            session,
                            detectorFactory,
                            localDetectionResultsManager,
                            localDetectorNotificationController,
                            height,
                            width,
                            displayOrientation,
                            trackingDelegate);
                }
            default:
                // Reached by IDs the config accepts that are not one of the four handled here;
                // unlike the earlier check, this error carries a message.
                throw new DralefenError(DralefenErrorType.INVALID_LENS, "invalid lens ID");
        }
    }

    /**
     * Instance wrapper around the static DralefenUIParams check, marked visible for testing;
     * uiParams is passed through unchanged, even when null.
     */
    @VisibleForTesting
    boolean shouldCaptureContinuously(String lensId, HashMap<String, Object> uiParams) {
        return DralefenUIParams.lensShouldCaptureContinuously(lensId, uiParams);
    }
}
