/*
 * Builds a scanner for a lens id. It looks up the lens spec in the current config, resolves the
 * spec's workflow name in the config's workflow map, and then creates a DralefenScannerImpl with a
 * local detection notification controller and the lens's detectors. A missing context, empty id,
 * unknown lens or unresolved workflow makes createScanner return null. The config is read from
 * ConfigManager separately by the lens lookup and by the workflow lookup.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenLensSettings;
import it.dralefen.sdk.DralefenScanner;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.config.LensSpec;
import it.dralefen.sdk.internal.lens.DetectorFactory;
import it.dralefen.sdk.internal.lens.LocalDetectorNotificationController;
import it.dralefen.sdk.internal.lens.DralefenDetector;

import java.util.List;
import java.util.Map;

public class DralefenScannerFactory {
    private final ConfigManager configManager;
    private final DetectorFactory detectorFactory;
    private final EventReporter eventReporter;

    public DralefenScannerFactory(ConfigManager configManager,
                               DetectorFactory detectorFactory,
                               EventReporter eventReporter) {
        // Assertions run only when enabled, so otherwise null collaborators pass through this
        // constructor unchecked.
        assert configManager != null;
        assert detectorFactory != null;
        assert eventReporter != null;

        this.configManager = configManager;
        this.detectorFactory = detectorFactory;
        this.eventReporter = eventReporter;
    }

    /**
     * The private constructor leaves every collaborator null. This is why getLensSpec and
     * resolveWorkflow check configManager before using it.
     */
    private DralefenScannerFactory() {
        configManager = null;
        detectorFactory = null;
        eventReporter = null;
    }

    /**
     * Package-private. It returns null instead of throwing at each failed lookup, so callers must
     * check the result.
     */
    DralefenScanner createScanner(DralefenSessionInternal sessionInternal,
                               Camera camera,
                               Context context,
                               DralefenLensSettings lensSettings,
                               String lensId) {
        if (context == null || TextUtils.isEmpty(lensId)) {
            return null;
        }

        LensSpec lensSpec = getLensSpec(lensId);
        if (lensSpec == null) {
            return null;
        }

        Workflow workflow = resolveWorkflow(lensSpec);
        if (workflow == null) {
            return null;
        }

        return buildScanner(sessionInternal, camera, context, lensSettings, lensId, workflow);
    }

    private DralefenScanner buildScanner(DralefenSessionInternal sessionInternal,
                                      Camera camera,
                                      Context context,
                                      DralefenLensSettings lensSettings,
                                      String lensId,
                                      Workflow workflow) {
        // The controller gets the bundled local-detect sound resource and the lens settings.
        LocalDetectorNotificationController controller = new LocalDetectorNotificationController(context, R.raw.sound_local_detect, lensSettings);
        DralefenScannerImpl scanner = new DralefenScannerImpl(sessionInternal, camera, controller, lensId, workflow, eventReporter);
        // Detectors are added in the order DetectorFactory returns them for this lens id and its
        // settings.
        for (DralefenDetector detector : getDetectors(lensSettings, lensId)) {
            scanner.addDetector(detector);
        }
        return scanner;
    }

    private List<DralefenDetector> getDetectors(DralefenLensSettings lensSettings, String lensId) {
        return detectorFactory.getDetectorsFromLensId(lensSettings, lensId);
    }

    private LensSpec getLensSpec(String lensId) {
        if (configManager != null) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, LensSpec> lensSpecs = config.getLensSpecs();
                if (lensSpecs != null) {
                    // An id missing from the map makes Map.get return null, which createScanner
                    // turns into a null scanner.
                    return lensSpecs.get(lensId);
                }
            }
        }

        return null;
    }

    private Workflow resolveWorkflow(LensSpec lensSpec) {
        // An empty or null workflow name resolves to no workflow, just like a name missing from
        // the workflow map.
        String workflowName = lensSpec.getWorkflow();
        if (!TextUtils.isEmpty(workflowName) && configManager != null) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, Workflow> workflows = config.getWorkflows();
                if (workflows != null) {
                    return workflows.get(workflowName);
                }
            }
        }

        return null;
    }
}
