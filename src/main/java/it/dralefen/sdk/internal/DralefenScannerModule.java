/*
 * Injection module for a scanner that creates its local detection notification controller. It uses
 * the module context, a bundled detection sound and the lens configuration passed in at
 * construction.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenLensConfiguration;

class DralefenScannerModule extends BaseInjectionModule{

    private final DralefenLensConfiguration lensConfiguration;

    /**
     * The configuration is held so every controller this module provides uses the scanner's own
     * lens settings.
     */
    public DralefenScannerModule(DralefenLensConfiguration lensConfiguration) {
        this.lensConfiguration = lensConfiguration;
    }

    @DralefenProvide
    public LocalDetectorNotificationController providesLocalDetectionNotificationController() {
        return new LocalDetectorNotificationController(context, R.raw.sound_local_detect, lensConfiguration);
    }

}
