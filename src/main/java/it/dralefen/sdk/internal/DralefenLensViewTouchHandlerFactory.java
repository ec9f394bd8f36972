/*
 * Builds a lens-view touch handler together with a new tap-to-search coordinator. The coordinator
 * factory receives the session, report id, enabled augmentations and completion listener, and the
 * resulting coordinator is passed with the camera controls, listener and tap flag to the handler.
 * A coordinator is built even when acceptsTapEvents is false, though the handler then never calls
 * it.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCameraControls;
import it.dralefen.sdk.DralefenSession;

import java.util.HashMap;

public class DralefenLensViewTouchHandlerFactory {

    private final DralefenTapToSearchCoordinatorFactory tapToSearchCoordinatorFactory;

    public DralefenLensViewTouchHandlerFactory(DralefenTapToSearchCoordinatorFactory coordinatorFactory) {
        this.tapToSearchCoordinatorFactory = coordinatorFactory;
    }

    public DralefenLensViewTouchHandler create(DralefenSession session,
                                            DralefenCameraControls cameraControls,
                                            String eventReportAugmentationId,
                                            DralefenTapToSearchCoordinationListener listener,
                                            boolean acceptsTapEvents,
                                            @Nullable HashMap<String, Object> enabledAugmentations,
                                            @Nullable SearchAnimationCompletionListener searchCompletionListener) {
        return new DralefenLensViewTouchHandler(
                tapToSearchCoordinatorFactory.create(session, eventReportAugmentationId, enabledAugmentations, searchCompletionListener),
                cameraControls,
                listener,
                acceptsTapEvents
        );
    }
}
