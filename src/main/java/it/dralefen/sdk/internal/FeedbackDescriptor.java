package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

/**
 * The host's feedback event under "Feedback".
 */
class FeedbackDescriptor extends BaseEventDescriptor {

    private FeedbackDescriptor(String action) {
        super(action);
    }

    static FeedbackDescriptor shareFeedbackTap() {
        return new FeedbackDescriptor("Share Feedback - tap");
    }

    @Override
    public String getCategory() {
        return "Feedback";
    }
}
