/*
 * Analytics event descriptors for camera use, all in the "Camera Interaction" category. Each
 * factory returns a fresh descriptor with a fixed action string: zoom gestures end in " -
 * detected" and flash, focus and capture taps end in " - tap".
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class CameraInteractionDescriptor extends BaseEventDescriptor {

    protected CameraInteractionDescriptor(String action) {
        super(action);
    }

    @Override
    public String getCategory() {
        return "Camera Interaction";
    }

    static CameraInteractionDescriptor zoomIn() {
        return new CameraInteractionDescriptor("Zoom In - detected");
    }

    static CameraInteractionDescriptor zoomOut() {
        return new CameraInteractionDescriptor("Zoom Out - detected");
    }

    static CameraInteractionDescriptor flashOn() {
        return new CameraInteractionDescriptor("Flash On - tap");
    }

    static CameraInteractionDescriptor flashOff() {
        return new CameraInteractionDescriptor("Flash Off - tap");
    }

    static CameraInteractionDescriptor focus() {
        return new CameraInteractionDescriptor("Focus - tap");
    }

    static CameraInteractionDescriptor captureImage() {
        return new CameraInteractionDescriptor("Capture Image - tap");
    }
}
