/*
 * Mutable holder for a search response's job, dataset and image ids, its results and its tags. It
 * is filled in through setters, such as setJobId and setResults called by the deserializer.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResult;

import java.util.ArrayList;
import java.util.List;

class DralefenSearchResponseImpl implements DralefenSearchResponseInternal {

    @Nullable
    @Override
    public List<DralefenSearchResult> getResults() {
        return results;
    }

    @Override
    public void setResults(List<DralefenSearchResult> results) {
        this.results = results;
    }

    @Nullable
    @Override
    public String getDatasetId() {
        return datasetId;
    }

    @Override
    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    @Nullable
    @Override
    public String getImageId() {
        return imageId;
    }

    @Override
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Nullable
    @Override
    public String getJobId() {
        return jobId;
    }

    @Override
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Nullable
    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public void setTags(List<String> tags) {
        assert tags != null;

        // The given list is copied, so later changes to the caller's list do not reach this
        // response. A null list fails the assert, or, with assertions off, fails in the ArrayList
        // constructor.
        this.tags = new ArrayList<>(tags);
    }

    @Override
    public void appendTag(String tag) {
        // This works before any setTags call, because tags starts as an empty list.
        tags.add(tag);
    }

    private String datasetId;

    private String imageId;

    private String jobId;

    /**
     * Results are stored as given by setResults and stay null if never set.
     */
    private List<DralefenSearchResult> results;

    private ArrayList<String> tags = new ArrayList<>();
}
