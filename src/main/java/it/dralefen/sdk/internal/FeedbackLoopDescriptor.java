package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

/**
 * The result rating screen's events under "Feedback Loop"; a submitted rating carries the item
 * id and the rating.
 */
class FeedbackLoopDescriptor extends BaseEventDescriptor {

    private FeedbackLoopDescriptor(String action, String... keys) {
        super(action, keys);
    }

    private FeedbackLoopDescriptor(String action) {
        super(action);
    }

    static FeedbackLoopDescriptor feedbackScreenViewed() {
        return new FeedbackLoopDescriptor("Feedback Screen - viewed");
    }

    static FeedbackLoopDescriptor feedbackSubmitted() {
        return new FeedbackLoopDescriptor("Feedback - submitted", KEY_ITEM_ID, KEY_RATING);
    }

    @Override
    public String getCategory() {
        return "Feedback Loop";
    }
}
