package it.dralefen.sdk;

import java.util.List;

/**
 * The updates a search task hands its listeners while the workflow runs. Each carries the
 * response as it stands at that moment.
 */
public abstract class DralefenSearchResponseUpdate {

    private final DralefenSearchResponse response;

    DralefenSearchResponseUpdate(DralefenSearchResponse response) {
        this.response = response;
    }

    public DralefenSearchResponse getResponse() {
        return response;
    }

    public static final class ImageUploaded extends DralefenSearchResponseUpdate {
        private final boolean uploaded;

        public ImageUploaded(DralefenSearchResponse response, boolean uploaded) {
            super(response);
            this.uploaded = uploaded;
        }

        public boolean isUploaded() {
            return uploaded;
        }
    }

    public static final class JobCreated extends DralefenSearchResponseUpdate {
        private final String jobId;

        public JobCreated(DralefenSearchResponse response, String jobId) {
            super(response);
            this.jobId = jobId;
        }

        public String getJobId() {
            return jobId;
        }
    }

    public static final class ResultsReceived extends DralefenSearchResponseUpdate {
        private final List<DralefenSearchResult> results;

        public ResultsReceived(DralefenSearchResponse response, List<DralefenSearchResult> results) {
            super(response);
            this.results = results;
        }

        public List<DralefenSearchResult> getResults() {
            return results;
        }
    }

    public static final class TagFound extends DralefenSearchResponseUpdate {
        private final String tag;

        public TagFound(DralefenSearchResponse response, String tag) {
            super(response);
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
