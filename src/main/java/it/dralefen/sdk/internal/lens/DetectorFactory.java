/*
 * Builds the local detectors for a lens. It looks the lens id up in the config manager's current
 * config and turns each of that lens spec's local detector names into a detector. "1D" yields a
 * barcode detector set to all barcode formats, and "2D" yields an image match detector backed by
 * the catalog synchronizer. Any other name is skipped.
 */
package it.dralefen.sdk.internal.lens;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.vision.barcode.Barcode;

import it.dralefen.sdk.DralefenLensSettings;
import it.dralefen.sdk.internal.CatalogSynchronizer;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.config.LensSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetectorFactory {

    private static final String DETECTOR_TYPE_1D = "1D";
    private static final String DETECTOR_TYPE_2D = "2D";

    private final ConfigManager configManager;
    private final Context context;
    private final CatalogSynchronizer catalogSynchronizer;

    public DetectorFactory(
            Context context,
            ConfigManager configManager,
            CatalogSynchronizer catalogSynchronizer
    ) {
        // Assertions only run when enabled; context and config manager are checked again at run
        // time in getDetectorsFromLensId.
        assert context!= null;
        assert configManager!= null;
        assert catalogSynchronizer!= null;

        this.context = context;
        this.configManager = configManager;
        this.catalogSynchronizer = catalogSynchronizer;
    }

    /**
     * Passes no lens settings, so any image match detector built here gets a fresh default
     * settings object.
     */
    List<DralefenDetector> getDetectors(String lensId) {
        return this.getDetectorsFromLensId(null, lensId);
    }


    /**
     * Returns an empty list, never null, when the id is null or empty, or when the config, its
     * lens spec map, the lens's spec or that spec's local detector list is missing. Detectors
     * follow the order of the spec's list, and a name listed twice yields two separate detectors.
     */
    public List<DralefenDetector> getDetectorsFromLensId(DralefenLensSettings dralefenLensSettings, String lensId) {
        List<DralefenDetector> detectors = new ArrayList<>();

        if (configManager != null && context != null && !TextUtils.isEmpty(lensId)) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, LensSpec> lensSpecMap = config.getLensSpecs();
                if (lensSpecMap != null) {
                    LensSpec lensSpec = lensSpecMap.get(lensId);
                    if (lensSpec != null) {
                        List<String> localDetectors = lensSpec.getLocalDetectors();
                        if (localDetectors != null) {
                            for (String localDetector : localDetectors) {
                                if (localDetector != null) {
                                    switch (localDetector) {
                                        case DETECTOR_TYPE_1D:
                                            detectors.add(
                                                    new DralefenBarcodeDetector(context,
                                                            Barcode.ALL_FORMATS)
                                            );
                                            break;
                                        case DETECTOR_TYPE_2D:
                                            // Null settings fall back to a newly constructed
                                            // DralefenLensSettings for each image match detector.
                                            detectors.add(
                                                    new DralefenImageMatchDetector(catalogSynchronizer,
                                                            dralefenLensSettings != null ? dralefenLensSettings : new DralefenLensSettings())
                                            );
                                            break;
                                        default:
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
