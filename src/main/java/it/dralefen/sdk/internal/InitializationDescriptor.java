package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

/**
 * Start-up events under "Initialization".
 */
public class InitializationDescriptor extends BaseEventDescriptor {

    private InitializationDescriptor(String action) {
        super(action);
    }

    public static InitializationDescriptor dralefenCameraLaunch() {
        return new InitializationDescriptor("Camera Launch - success");
    }

    @Override
    public String getCategory() {
        return "Initialization";
    }
}
