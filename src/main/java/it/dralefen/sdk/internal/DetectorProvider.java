/*
 * Builds the local detectors for a lens from its LensSpec in the current config. Each code in
 * localDetectors becomes a new detector: "1D" a barcode detector and "2D" an image match detector.
 * The caller's DralefenLensConfiguration is used only for image matching, and a default one is
 * made when it is null. The injected configManager and context must be present; without them, as
 * with any missing config link, the list is empty.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import it.dralefen.sdk.DralefenLensConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DetectorProvider {

    @DralefenInject
    public ConfigManager configManager;

    @DralefenInject
    public Context context;

    /**
     * The constructor's context only seeds the injector; the context field used for detectors is
     * whatever the injector supplies.
     */
    DetectorProvider(Context context) {
        new DralefenInjector(context)
                .inject(this);
    }

    /**
     * Same as passing a null configuration, which gives image matching a default
     * DralefenLensConfiguration.
     */
    List<DralefenDetector> getDetectors(String lensId) {
        return getDetectors(null, lensId);
    }

    List<DralefenDetector> getDetectors(DralefenLensConfiguration configuration, String lensId) {
        List<DralefenDetector> detectors = new ArrayList<>();

        // Any missing link (manager, context, lens id, config, lens map, lens or detector list)
        // gives an empty list, never null.
        if (configManager != null && context != null && !TextUtils.isEmpty(lensId)) {

            Config config = configManager.getConfig();

            if (config != null) {

                Map<String, LensSpec> lensSpecMap = config.getLenses();
                if (lensSpecMap != null) {

                    LensSpec lensSpec = lensSpecMap.get(lensId);

                    if (lensSpec != null) {

                        List<String> localDetectors = lensSpec.getLocalDetectors();
                        if (localDetectors != null) {

                            for (String localDetector : localDetectors) {
                                // Needed because switching on a null String throws
                                // NullPointerException.
                                if (localDetector != null) {
                                    // For ["2D","1D","3D"] the result is [image match, barcode].
                                    // Order follows the list, unknown codes are ignored, and a
                                    // repeated code adds another detector.
                                    switch (localDetector) {
                                        case "1D":
                                            DralefenBarcodeDetector barcodeDetector = new DralefenBarcodeDetector(context, 0);
                                            detectors.add(barcodeDetector);
                                            break;
                                        case "2D":
                                            DralefenImageMatchDetector imageMatchDetector = new DralefenImageMatchDetector(context,
                                                    configuration != null ? configuration : new DralefenLensConfiguration());
                                            detectors.add(imageMatchDetector);
                                            break;
                                    }
                                }
                            }

                        }

                    }

                }

            }

        }
        return detectors;
    }

}
