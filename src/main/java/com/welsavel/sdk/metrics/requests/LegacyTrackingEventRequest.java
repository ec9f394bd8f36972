package com.welsavel.sdk.metrics.requests;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * <p>
 * This class is meant to render out legacy requests for tracking events. Use this class exclusively to submit tracking
 * events back to the StatsServer. This is only included for legacy API users.
 * </p>
 */
public class LegacyTrackingEventRequest extends LegacyRequestAdapter<SdkGsonDefaultResponse> {

    public LegacyTrackingEventRequest(WelsavelSdk gdk) {
        super(gdk, SdkGsonDefaultResponse.class);
    }

    public void setEventType(String eventType) {
        // Null or empty values are skipped, so the key is left out rather than sent blank.
        if(!TextUtils.isEmpty(eventType)) {
            addElement("event_type", eventType);
        }
    }

    public void setObjectId(String objectId) {
        if(!TextUtils.isEmpty(objectId)) {
            addElement("obj_id", objectId);
        }
    }

    public void setObjectType(String objectType) {
        if(!TextUtils.isEmpty(objectType)) {
            addElement("obj_type", objectType);
        }
    }

    public void setActorId(String actorId) {
        if(!TextUtils.isEmpty(actorId)) {
            addElement("actorid", actorId);
        }
    }

    @Override
    public String getRequestType() {
        // Singular name, unlike "tracking_events" used by TrackingEventRequest.
        return "tracking_event";
    }
}
