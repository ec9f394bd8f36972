/*
 * Holds a layer fragment together with an event name and its parameter map. It is handed to
 * DralefenLayerEventDelegate.onLayerEvent and keeps the map reference it was given.
 */
package it.dralefen.sdk.internal;

import java.util.Map;

class DralefenLayerEvent {
    DralefenLayerEvent(DralefenBaseLayerFragment layer, String name, Map<String, Object> params) {

        this.fragment = layer;
        this.name = name;
        this.params = params;
    }

    Map<String, Object> getParams() {
        return params;
    }

    DralefenBaseLayerFragment getFragment() {
        return fragment;
    }

    String getName() {
        return name;
    }

    private final Map<String, Object> params;
    private final DralefenBaseLayerFragment fragment;
    private final String name;
}
