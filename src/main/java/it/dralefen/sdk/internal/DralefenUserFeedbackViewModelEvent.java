/*
 * Builds the user-feedback events sent through the overlay view model: close and launch carry only
 * an event name, while submit also carries a new map holding the score under one key.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class DralefenUserFeedbackViewModelEvent extends DralefenOverlayViewModelEvent{

    private DralefenUserFeedbackViewModelEvent(String eventName, @Nullable Map<String, Object> params) {
        super(eventName, params);
    }

    private DralefenUserFeedbackViewModelEvent(String eventName) {
        super(eventName, null);
    }

    static DralefenUserFeedbackViewModelEvent createCloseEvent(){
        return new DralefenUserFeedbackViewModelEvent("user_feedback.close");
    }

    static DralefenUserFeedbackViewModelEvent createLaunchEvent(){
        return new DralefenUserFeedbackViewModelEvent("user_feedback.launch");
    }

    /**
     * The int score is boxed into a fresh HashMap, so each submit event owns its own parameter
     * map.
     */
    static DralefenUserFeedbackViewModelEvent createSubmitEvent(int score){
        Map<String, Object> data = new HashMap<>();
        data.put("user_feedback.payload.score", score);
        return new DralefenUserFeedbackViewModelEvent("user_feedback.submit", data);
    }
}
