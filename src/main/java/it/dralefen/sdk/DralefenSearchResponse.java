/*
 * Read-only view of a search outcome: results, dataset, job and image ids that may each be null,
 * plus a list of tags.
 */
package it.dralefen.sdk;

import androidx.annotation.Nullable;

import java.util.List;

public interface DralefenSearchResponse {

    @Nullable
    List<DralefenSearchResult> getResults();

    @Nullable
    String getDatasetId();
    @Nullable
    String getJobId();
    @Nullable
    String getImageId();

    List<String> getTags();

}
