/*
 * Chooses which tap-to-search coordinator a lens view gets. create() checks the labs tap-and-hold
 * preference first, then the lens capture mode, and otherwise builds the default coordinator with
 * the shared theme.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.util.HashMap;

public class DralefenTapToSearchCoordinatorFactory {

    private final LabsManager labsManager;

    public DralefenTapToSearchCoordinatorFactory(LabsManager labsManager) {
        this.labsManager = labsManager;
    }

    /**
     * The labs flag takes precedence over capture mode, so with the flag on and mode SINGLE the
     * labs coordinator is still returned. A null session or lensUpc throws AssertionError.
     * lensRequestOptions may be null and goes straight to the capture-mode lookup.
     */
    public DralefenTapToSearchCoordinator create(DralefenSession session, String lensUpc, @Nullable HashMap<String, Object> lensRequestOptions, @Nullable SearchAnimationCompletionListener searchAnimationCompletionListener) {
        if (session == null) {
            throw new AssertionError();
        }
        if (lensUpc == null) {
            throw new AssertionError();
        }

        DralefenOptions.LensCaptureMode captureMode = DralefenUIParams.getCaptureModeForLens(lensUpc, lensRequestOptions);
        boolean isSingleSearchCaptureMode = DralefenOptions.LensCaptureMode.SINGLE.equals(captureMode);

        if (isLabsTapAndHoldEnabled()) {
            return new DralefenTapToSearchCoordinatorLabsImpl(session, searchAnimationCompletionListener);
        } else if (isSingleSearchCaptureMode) {
            return new DralefenSingleSearchCoordinator(session, searchAnimationCompletionListener);
        } else {
            return new DralefenTapToSearchCoordinatorImpl(session, SharedInstanceManager.getInstance().getDralefenTheme(), searchAnimationCompletionListener);
        }
    }

    @VisibleForTesting
    boolean isLabsTapAndHoldEnabled() {
        // The preference is read on every create() call, so a change affects only coordinators
        // built afterwards. A missing key counts as off.
        return labsManager.getPrefs().getBoolean("DralefenLabsTapAndHoldEnabled", false);
    }

}
