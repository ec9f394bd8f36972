/*
 * Finds catalog image matches in camera frames. A matcher is built lazily from the synchronizer's
 * catalog paths and kept across frames. While a catalog sync is running, no matching is done and
 * any existing matcher is reset and dropped. The first frame after the sync then rebuilds the
 * matcher from the current catalogs.
 */
package it.dralefen.sdk.internal.lens;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenLensSettings;
import it.dralefen.sdk.internal.CatalogSynchronizer;
import it.dralefen.sdk.internal.ImageMatch;
import it.dralefen.sdk.internal.DralefenMatcher;

import java.util.ArrayList;
import java.util.List;

public class DralefenImageMatchDetector implements DralefenDetector {

    private final CatalogSynchronizer catalogSynchronizer;
    private DralefenMatcher dralefenMatcher;
    private final DralefenLensSettings lensSettings;

    public DralefenImageMatchDetector(CatalogSynchronizer catalogSynchronizer, @Nullable DralefenLensSettings lensSettings) {
        assert catalogSynchronizer != null;
        this.catalogSynchronizer = catalogSynchronizer;
        // Falls back to default lens settings, which supply the detection threshold used below.
        this.lensSettings = lensSettings != null ? lensSettings : new DralefenLensSettings();
    }

    @Override
    public List<DetectorResult> getDetectorResultsFromFrameData(byte[] data, int width, int height) {
        List<DetectorResult> results = new ArrayList<>();
        if (!catalogSynchronizer.isSyncing()) {
            // When no catalog paths exist yet, loadMatcher fails and an empty list is returned;
            // loading is tried again on the next frame.
            if ((dralefenMatcher != null) || loadMatcher()) {
                ImageMatch[] imageMatches = dralefenMatcher.match(width, height, data);
                if ((imageMatches != null) && (imageMatches.length > 0)) {
                    for (ImageMatch imageMatch : imageMatches) {
                        // Keep matches that reach the 2D detection threshold and carry metadata.
                        if ((imageMatch != null) &&
                                (imageMatch.match_score >= lensSettings.getDetectionThreshold2d()) &&
                                !TextUtils.isEmpty(imageMatch.meta_data)) {
                            results.add(new ImageMatchDetectorResult(imageMatch.meta_data, imageMatch.corners));
                        }
                    }
                }
            }
        } else if (dralefenMatcher != null) {
            dralefenMatcher.reset();
            dralefenMatcher = null;
        }
        // Never null: callers get an empty list when nothing matched or matching was skipped.
        return results;
    }

    /**
     * Reports success whenever at least one path is listed, even if every merge failed or every
     * path was empty, since initialize runs regardless.
     */
    private boolean loadMatcher() {
        boolean matcherLoaded = false;

        List<String> catalogPaths = catalogSynchronizer.getCatalogPaths();
        if ((catalogPaths != null) && !catalogPaths.isEmpty()) {
            dralefenMatcher = new DralefenMatcher();
            for (String catalogPath : catalogPaths) {
                if (!TextUtils.isEmpty(catalogPath)) {
                    try {
                        dralefenMatcher.merge_features(catalogPath);
                    } catch (Exception e) {
                        // catalogs that fail to load are skipped
                    }
                }
            }
            dralefenMatcher.initialize();
            matcherLoaded = true;
        }

        return matcherLoaded;
    }
}
