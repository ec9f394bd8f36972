package com.welsavel.sdk.metrics.requests;

import android.content.Context;

import com.google.gson.JsonArray;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class TrackingEventRequest extends LegacyRequestAdapter {
    
    public TrackingEventRequest(final WelsavelSdk gdk) {
        super(gdk, SdkGsonDefaultResponse.class);
        // Creates the "events" array at construction, so the request carries the key even with no
        // events added.
        getEventsArray();
    }

    /**
     * @deprecated Use {@link TrackingEventRequest#TrackingEventRequest(com.welsavel.sdk.WelsavelSdk)} instead.
     */
    @Deprecated
    public TrackingEventRequest(Context context) {
        this(WelsavelSdk.getDefaultInstance());
    }

    /**
     * This method will allow you to build and add a {@link com.welsavel.sdk.metrics.model.TrackingEvent.Builder} to
     * this request
     *
     * @param builders {@link com.welsavel.sdk.metrics.model.TrackingEvent.Builder} objects to add to this request
     */
    public void addEvent(TrackingEvent.Builder... builders) {
        if(builders != null) {
            for(TrackingEvent.Builder builder : builders) {
                // Every builder must be non-null. Each one is built here into its own event.
                addEvent(builder.build());
            }
        }
    }

    /**
     * This method will add a {@link com.welsavel.sdk.metrics.model.TrackingEvent} to this request
     *
     * @param events Event object to add
     */
    public void addEvent(TrackingEvent... events) {
        if(events != null) {
            for(TrackingEvent event : events) {
                // A null event throws when its JSON is read.
                addEvent(event);
            }
        }
    }

    /**
     * Add a single {@link com.welsavel.sdk.metrics.model.TrackingEvent}
     *
     * @param event Tracking Event to include in the request, can not be null
     */
    public void addEvent(TrackingEvent event) {
        getEventsArray().add(event.getOutgoingTrackingEvent());
    }

    /**
     * Removes a {@link com.welsavel.sdk.metrics.model.TrackingEvent} from this request by its index
     *
     * @param index The index to search and delete from
     */
    public void removeEventAt(int index) {
        // The index is a position in insertion order. An index out of range throws.
        getEventsArray().remove(index);
    }

    private JsonArray getEventsArray() {
        // The cast relies on "events" only ever being set to a JsonArray, as this method does.
        JsonArray array = (JsonArray) getElement("events");
        if(array == null) {
            array = new JsonArray();
            addElement("events", array);
        }
        return array;
    }

    @Override
    public String getRequestType() {
        return "tracking_events";
    }
}
