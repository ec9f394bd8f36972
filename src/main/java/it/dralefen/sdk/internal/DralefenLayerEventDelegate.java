/*
 * Single-method callback that initLayerFields gives each layer fragment for reporting
 * DralefenLayerEvent objects.
 */
package it.dralefen.sdk.internal;

public interface DralefenLayerEventDelegate {
    void onLayerEvent(DralefenLayerEvent layerEvent);
}
