package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResult;

import java.util.List;

/**
 * A search response that the task fills in as the workflow's messages arrive.
 */
interface DralefenSearchResponseInternal extends DralefenSearchResponse {

    void setResults(List<DralefenSearchResult> results);

    void setDatasetId(String datasetId);

    void setImageId(String imageId);

    void setJobId(String jobId);

    void setTags(List<String> tags);

    void appendTag(String tag);
}
