/*
 * Declares how a lens controller is built for a lens ID; the implementation validates the ID and
 * may use the UI parameters to pick the controller type. create takes height before width, and
 * both the tracking delegate and the UI parameters may be null.
 */
package it.dralefen.sdk.internal.lens;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.DralefenLocalDetectionResultsManager;
import it.dralefen.sdk.internal.DralefenSessionInternal;
import it.dralefen.sdk.internal.DralefenTrackingAnimationDelegate;

import java.util.HashMap;

public interface DralefenLensControllerFactory {

    /**
     * Creates the appropriate instance of DralefenBaseLensController for the given lens ID.
     */
    DralefenBaseLensController create(String lensId,
                                   DralefenSessionInternal session,
                                   DetectorFactory detectorFactory,
                                   DralefenLocalDetectionResultsManager localDetectionResultsManager,
                                   LocalDetectorNotificationController localDetectorNotificationController,
                                   int height,
                                   int width,
                                   int displayOrientation,
                                   @Nullable DralefenTrackingAnimationDelegate trackingDelegate,
                                   @Nullable HashMap<String, Object> uiParams);

}
