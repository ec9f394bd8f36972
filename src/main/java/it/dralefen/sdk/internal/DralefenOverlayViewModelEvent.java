/*
 * Pairs an event name with an optional parameter map in final fields; the map reference is kept as
 * passed, so getParams may return null and shows later changes the caller makes.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import java.util.Map;

class DralefenOverlayViewModelEvent {
    protected final String name;
    protected final Map<String, Object> params;

    DralefenOverlayViewModelEvent(String name, @Nullable Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    String getName() {
        return name;
    }

    @Nullable
    Map<String, Object> getParams() {
        return params;
    }
}
