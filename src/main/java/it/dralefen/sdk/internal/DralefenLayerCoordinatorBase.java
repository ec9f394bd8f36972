/*
 * Common base for layer coordinators. It holds the presentation controller, theme, UI delegate,
 * event reporter and a set of layer view models for subclasses, and offers no-op onStart and
 * onReset hooks. It also classifies error lists as fatal and reports layer taps and ejections as
 * analytics events through the EventReporter.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.internal.analytics.EventReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class DralefenLayerCoordinatorBase implements DralefenLayerEventDelegate {

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    final DralefenLayerPresentationController presentationController;
    /**
     * A HashSet, so each view model appears once and iteration order is unspecified.
     */
    protected final Set<DralefenBaseLayerViewModel> viewModels;
    protected final DralefenUIDelegate uiDelegate;
    protected final EventReporter eventReporter;
    protected final DralefenThemeImpl theme;

    DralefenLayerCoordinatorBase(DralefenLayerPresentationController presentationController,
                              DralefenThemeImpl theme, DralefenUIDelegate uiDelegate,
                              EventReporter eventReporter) {
        this.presentationController = presentationController;
        this.theme = theme;
        this.uiDelegate = uiDelegate;
        this.eventReporter = eventReporter;
        viewModels = new HashSet<>();
    }

    /**
     * A no-op hook that subclasses override to start their work once the coordinator is put in place.
     */
    void onStart() {
        // default implementation
    }


    /**
     * A second no-op hook for subclasses; the base class has no state of its own to reset here.
     */
    void onReset() {
        // default implementation
    }

    //-----------------------------------------------------
    // Errors
    //-----------------------------------------------------
    boolean hasFatalError(List<DralefenError> errors) {
        if (errors == null) {
            return false;
        }

        // A null list and null entries count as non-fatal. The first IMAGE_PROCESSING,
        // WEB_SOCKET_CONNECTION or WORKFLOW_OPERATION_FAILED error makes the list fatal, and all
        // other types are ignored. Example: [null, WEB_SOCKET_CONNECTION] gives true, while an
        // empty list gives false.
        for (DralefenError e : errors) {
            if (e != null) {
                switch (e.getType()) {
                    case IMAGE_PROCESSING:
                    case WEB_SOCKET_CONNECTION:
                    case WORKFLOW_OPERATION_FAILED:
                        return true;
                }
            }
        }
        return false;
    }

    //-----------------------------------------------------
    // Event tracking
    //-----------------------------------------------------

    protected void trackLayerTapEvent(DralefenLayerEvent e) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("control_id", e.getName());
        // layer_id is put as null when the event carries no fragment, so the key is always
        // present.
        properties.put("layer_id", e.getFragment() != null ? e.getFragment().getLayerId() : null);
        eventReporter.track(LayerDescriptor.controlTapped(), properties);
    }

    protected void trackLayerEjectedEvent(@Nullable String name) {
        // The layer id comes from whichever layer is on top when this runs, not from the event,
        // and is null when no layer is shown.
        DralefenBaseLayerFragment topLayer = presentationController.getTopLayer();

        Map<String,Object> properties = new HashMap<>();
        properties.put("layer_id", topLayer != null ? topLayer.getLayerId() : null);
        eventReporter.track(LayerDescriptor.ejected(), name, properties);
    }

    @Nullable
    public SearchAnimationCompletionListener getSearchAnimCompletionListener() {
        return null;
    }
}
