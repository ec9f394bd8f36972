package it.dralefen.sdk.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Commands from the user-feedback view model to the screen: remove the overlay (animated or not),
 * or offer a retry of a rating that could not be sent.
 */
class DralefenUserFeedbackViewModelCommand extends DralefenOverlayViewModelCommand {

    private DralefenUserFeedbackViewModelCommand(String name, Map<String, Object> params) {
        super(name, params);
    }

    static DralefenUserFeedbackViewModelCommand createDismissCommand(boolean shouldAnimate) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_feedback.payload.should_animate", shouldAnimate);
        return new DralefenUserFeedbackViewModelCommand("user_feedback.remove_fragment", params);
    }

    static DralefenUserFeedbackViewModelCommand createSubmitFailedCommand(int score) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_feedback.payload.score", score);
        return new DralefenUserFeedbackViewModelCommand("user_feedback.display_retry", params);
    }
}
