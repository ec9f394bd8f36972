/*
 * Base for named commands that carry an optional parameter map; it must be subclassed, and the map
 * reference is kept as passed, so it may be null and stays shared with the caller.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import java.util.Map;

abstract class DralefenOverlayViewModelCommand {
    protected final String name;
    protected final Map<String, Object> params;

    DralefenOverlayViewModelCommand(String name, @Nullable Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    String getName() {
        return name;
    }

    Map<String, Object> getParams() {
        return params;
    }

}
