/*
 * Turns camera frames into image-match results by running a native matcher loaded with catalog
 * features. The injected CatalogSynchronizer decides the matcher's lifecycle. While a sync is
 * running, detect discards the matcher and returns nothing. Once the sync stops, the next detect
 * rebuilds the matcher from the synced features, then keeps it for later frames.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import it.dralefen.sdk.DralefenLensConfiguration;

import java.util.ArrayList;
import java.util.List;

class DralefenImageMatchDetector implements DralefenDetector {

    private final DralefenLensConfiguration lensConfiguration;

    /**
     * Must stay public: the injector only sees public fields.
     */
    @DralefenInject
    public CatalogSynchronizer catalogSynchronizer;

    private DralefenMatcher matcher;

    DralefenImageMatchDetector(Context context, DralefenLensConfiguration lensConfiguration) {
        this.lensConfiguration = lensConfiguration;

        // Injection runs last, so catalogSynchronizer is set before the first detect call.
        new DralefenInjector(context).inject(this);
    }

    @Override
    public List<DetectorResult> detect(byte[] data, int width, int height) {
        final List<DetectorResult> results = new ArrayList<>();

        // Dropping the matcher during a sync forces a rebuild from the fresh features once the
        // sync ends.
        if (!catalogSynchronizer.isSynchronizing()) {
            // loadFeatures returns false when there are no features; the result list then stays
            // empty.
            if (matcher != null || loadFeatures()) {
                final ImageMatch[] matches = matcher.match(width, height, data);

                if (matches != null && matches.length > 0) {
                    for (ImageMatch match : matches) {
                        // Only confident matches with metadata count: with a threshold of 0.7, a
                        // match scoring 0.65 is skipped.
                        if (match != null && match.match_score >= lensConfiguration.getDetectionThreshold2d() && !TextUtils.isEmpty(match.meta_data)) {
                            results.add(new ImageMatchDetectorResult(match.meta_data));
                        }
                    }
                }
            }
        } else if(matcher != null) {
            matcher.reset();
            matcher = null;
        }

        return results;
    }

    private boolean loadFeatures() {
        boolean result = false;

        final List<String> features = catalogSynchronizer.getFeatures();

        if (features != null && !features.isEmpty()) {
            matcher = new DralefenMatcher();

            // A feature that fails to merge is skipped, so the remaining features can still match.
            for (String feature : features) {
                if (!TextUtils.isEmpty(feature)) {
                    try {
                        matcher.merge_features(feature);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            // Initialization follows all merges, so every successfully merged feature is in the
            // match set.
            matcher.initialize();

            result = true;
        }

        return result;
    }

}
