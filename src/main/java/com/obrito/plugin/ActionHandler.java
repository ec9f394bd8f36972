/*
 * Declares a readiness check and a reset call that implementers must supply.
 */
package com.obrito.plugin;

public interface ActionHandler {
    boolean isReady();
    void reset();
}
