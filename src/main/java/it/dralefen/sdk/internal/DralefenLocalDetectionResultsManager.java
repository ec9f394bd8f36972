package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.lens.DetectorResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Short-lived cache of on-device detector results. Each read empties it.
 */
public class DralefenLocalDetectionResultsManager {

    private static final String TAG = "Dralefen.Detection";

    /**
     * The default time in ms that a result remains within the cache.
     */
    private static final long EXPIRATION_TIME_MS = 3000;

    /**
     * The time in ms that a result remains within the cache.
     */
    private long expirationTime = EXPIRATION_TIME_MS;

    /**
     * The results cache.
     * NOTE: Caution! This ISN'T thread safe.
     */
    private List<DetectorResult> resultsCache;

    /**
     * To get all results from the cache
     * @return A list of results, or an empty list.
     */
    public List<DetectorResult> getCurrentResults(){
        List<DetectorResult> detectorResults = new ArrayList<>();

        if(resultsCache != null){
            for (DetectorResult result : resultsCache) {
                if (result != null) {
                    if(isFresh(result)){
                        detectorResults.add(result);
                    }
                }
            }

            // The cache is emptied on every read, expired entries included, so each result is
            // returned at most once.
            resultsCache.clear();
        }

        return detectorResults;
    }

    /**
     * To add/update local results into the cache.
     * @param newDetectorResults to add/update into the cache
     */
    public void updateResults(List<DetectorResult> newDetectorResults){
        if((newDetectorResults != null) && !newDetectorResults.isEmpty()) {
            if (resultsCache == null) {
                resultsCache = new ArrayList<>();
            }

            for (DetectorResult result : newDetectorResults) {
                // Duplicates are skipped by equals against the whole cache, so each add scans the
                // list.
                if (result != null && !resultsCache.contains(result)) {
                    resultsCache.add(result);
                }
            }
        }
    }

    // PRIVATE

    private boolean isFresh(DetectorResult detectorResult){
        long now = System.currentTimeMillis();
        long element_timestamp = detectorResult.getTimestamp();
        // Fresh means strictly younger than expirationTime. Example: with now = 10000 and a 3000
        // ms expiry, timestamp 7001 is kept and 7000 is dropped.
        return element_timestamp > now - expirationTime;
    }
}
