/*
 * Runs one search request as a task and reports its progress to listeners. internalStart prepares
 * the request image, registers the task with its session, starts the workflow task with this
 * object as its callback, creates an empty response and tracks a start event. The workflow task
 * then calls onMessageReceived for each message, which fills the shared response and sends each
 * change to listeners as an update; it ends with onSuccess or onFailure. Success, failure and
 * cancel all end in finish, which unregisters the task from the session and drops every listener,
 * so a task reports its outcome at most once per listener set.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResponseUpdate;
import it.dralefen.sdk.DralefenSearchResult;
import it.dralefen.sdk.DralefenSearchTaskListener;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.internal.analytics.EventReporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DralefenSearchTaskImpl implements DralefenSearchTaskInternal, DralefenWorkflowTaskListener {

    /**
     * Retained only in source and has no members; nothing in this class applies it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {}

    private static final String KEY_DATASET_ID = "dataset_id";
    private static final String KEY_IMAGE_ID = "image_id";

    /**
     * Random per instance and unrelated to the request id that reportStart sends with the start
     * event.
     */
    private final String id;
    private final DralefenSearchRequestDecorator requestDecorator;
    /**
     * Held weakly, so the task does not keep the session reachable; getSession and getSessionId
     * return null once it is collected.
     */
    private final WeakReference<DralefenSessionInternal> sessionWeakReference;
    /**
     * Used as a set: every value put is true and only the keys are read, so adding the same
     * listener twice still notifies it once. Every access locks this map.
     */
    private final HashMap<DralefenSearchTaskListener, Boolean> listeners;
    /**
     * Stays null until onFailure or onSuccess sets it, so a null list means no failure has been
     * recorded yet.
     */
    private List<DralefenError> errors;
    private final DralefenSearchResponseDeserializer responseDeserializer;
    private final EventReporter eventReporter;

    @VisibleForTesting final DralefenWorkflowTask workflowTask;
    /**
     * Null before internalStart. Later messages fill it in place, so listeners holding it see
     * later changes.
     */
    @VisibleForTesting DralefenSearchResponseImpl response;

    DralefenSearchTaskImpl(DralefenSearchRequestDecorator requestDecorator,
                        DralefenWorkflowTask workflowTask,
                        DralefenSessionInternal session,
                        EventReporter eventReporter) {
        // Uses a default deserializer, so only tests need the five-argument form.
        this(requestDecorator, workflowTask, session, eventReporter, new DralefenSearchResponseDeserializer());
    }

    DralefenSearchTaskImpl(DralefenSearchRequestDecorator requestDecorator,
                        DralefenWorkflowTask workflowTask,
                        DralefenSessionInternal session,
                        EventReporter eventReporter,
                        DralefenSearchResponseDeserializer responseDeserializer) {
        
        this.requestDecorator = requestDecorator;
        this.workflowTask = workflowTask;
        this.sessionWeakReference = new WeakReference<>(session);

        this.id = UUID.randomUUID().toString();
        this.listeners = new HashMap<>(2);

        this.responseDeserializer = responseDeserializer;
        this.eventReporter = eventReporter;
    }

    @Nullable
    @Override
    public DralefenSession getSession() {
        return sessionWeakReference.get();
    }

    @Override
    public void addListener(DralefenSearchTaskListener listener) {
        synchronized (listeners) {
            listeners.put(listener, true);
        }
    }

    @Override
    public void removeListener(DralefenSearchTaskListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void cancel() {
        // Listeners are cleared before the workflow task is cancelled, so any failure callback the
        // cancel triggers finds no listener to notify.
        finish();
        workflowTask.cancel();

        // Stays null if the task was cancelled before starting or before any message carried a job
        // id.
        String jobId = null;
        if(response != null) {
            jobId = response.getJobId();
        }
        
        eventReporter.track(SearchTaskDescriptor.cancelled(), jobId, null);
    }

    @Override
    public List<DralefenError> getErrors() {
        return errors;
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    @Override
    public String getSessionId() {
        DralefenSession session = this.getSession();
        // instanceof is false for null, so a collected session yields null here.
        if (session instanceof DralefenSessionInternal) {
            return ((DralefenSessionInternal) session).getId();
        }
        return null;
    }

    @Override
    public DralefenSearchRequest getRequest() {
        return requestDecorator.getRequest();
    }

    @Override
    public DralefenSearchResponse getResponse() {
        return response;
    }

    @Override
    public void internalStart() {
        // The image is prepared and the task is registered with the session before the workflow
        // starts sending messages.
        requestDecorator.getRequest().prepareImageForTransport();
        this.sessionWeakReference.get().startSearchTask(this);
        workflowTask.start(this);
        // The response is created only after workflow start, and onMessageReceived expects it to
        // exist.
        response = new DralefenSearchResponseImpl();
        reportStart();
    }

    @Override
    public void internalStart(DralefenSearchTaskListener listener) {
        addListener(listener);
        internalStart();
    }

    @Override
    public void onFailure(DralefenWorkflowTask task, List<DralefenError> errors) {
        // The list is kept for getErrors before listeners are told, so a listener can read it from
        // the task too.
        this.errors = errors;
        notifyFailed();
    }

    private void notifyFailed() {
        // Only checked when assertions are enabled; callers set errors first.
        assert this.errors != null;
        synchronized (listeners) {
            // Iterates over a copy of the keys, so a listener that calls removeListener from
            // inside its callback does not disturb the loop.
            for (DralefenSearchTaskListener listener : listeners.keySet().toArray(new DralefenSearchTaskListener[0])) {
                // addListener accepts null and a HashMap stores one null key, so it is skipped
                // here.
                if (listener == null) {
                    continue;
                }
                listener.onDralefenSearchTaskFailed(this, this.errors);
            }
        }
        // Runs after the loop so that listeners hear the failure before they are cleared.
        finish();
        
        String jobId = null;
        if(response != null) {
            jobId = response.getJobId();
        }
        eventReporter.track(SearchTaskDescriptor.error(), jobId, null);
    }

    @Override
    public void onSuccess(DralefenWorkflowTask task) {

        // Task says it was a success. Check if the response is valid.
        if (response == null) {
            // A success without a response becomes an UNKNOWN failure, so listeners always get a
            // result or errors.
            errors = Arrays.asList(new DralefenError(DralefenErrorType.UNKNOWN, "task completed but response was null"));
            notifyFailed();
            return;
        }
        // Success also needs at least one item across all results; otherwise it turns into a
        // no-results failure.
        if (hasNoResults()) {
            errors = Arrays.asList(new DralefenError(DralefenErrorType.WORKFLOW_OPERATION_NO_RESULTS, "task completed no results returned"));
            notifyFailed();
            return;
        }

        synchronized (listeners) {
            for (DralefenSearchTaskListener listener : listeners.keySet().toArray(new DralefenSearchTaskListener[0])) {
                if (listener == null) {
                    continue;
                }
                listener.onDralefenSearchTaskFinished(this, response);
            }
        }

        // Unlike notifyFailed, no event is tracked here; results were tracked when the
        // workflow-executed message came in.
        finish();
    }

    private void dispatchTagFound(DralefenSearchResponseUpdate.TagFound tagFound) {
        synchronized (listeners) {
            for (DralefenSearchTaskListener listener : listeners.keySet().toArray(new DralefenSearchTaskListener[0])) {
                if (listener == null) {
                    continue;
                }
                listener.onDralefenSearchTaskReceivedUpdate(this, tagFound);
            }
        }
    }

    private void dispatchImageUploaded(DralefenSearchResponseUpdate.ImageUploaded imageUploaded) {
        synchronized (listeners) {
            for (DralefenSearchTaskListener listener : listeners.keySet().toArray(new DralefenSearchTaskListener[0])) {
                if (listener == null) {
                    continue;
                }
                listener.onDralefenSearchTaskReceivedUpdate(this, imageUploaded);
            }
        }
    }

    private void dispatchResultsReceived(DralefenSearchResponseUpdate.ResultsReceived resultsReceived) {
        synchronized (listeners) {
            for (DralefenSearchTaskListener listener : listeners.keySet().toArray(new DralefenSearchTaskListener[0])) {
                if (listener == null) {
                    continue;
                }
                listener.onDralefenSearchTaskReceivedUpdate(this, resultsReceived);
            }
        }
    }

    private void dispatchJobCreated(DralefenSearchResponseUpdate.JobCreated jobCreated) {
        synchronized (listeners) {
            for (DralefenSearchTaskListener listener : listeners.keySet().toArray(new DralefenSearchTaskListener[0])) {
                if (listener == null) {
                    continue;
                }
                listener.onDralefenSearchTaskReceivedUpdate(this, jobCreated);
            }
        }
    }

    @Override
    public void onMessageReceived(DralefenWorkflowTask task, DralefenWorkflowTaskMessage message) {
        assert this.response != null;

        // The first job id fills the response and fires JobCreated once; later messages must
        // repeat the same id.
        String jobId = message.getJobId();
        if (jobId != null) {
            if (response.getJobId() == null) {
                response.setJobId(jobId);
                dispatchJobCreated(new DralefenSearchResponseUpdate.JobCreated(response, jobId));
            } else {
                assert response.getJobId().equals(jobId);
            }
        }

        // The dataset id is taken from the first message that has one. The literal text "null" is
        // rejected because optString can return it for a JSON null.
        if (TextUtils.isEmpty(response.getDatasetId())) {
            JSONObject data = message.getData();
            if (!TextUtils.isEmpty(data.optString(KEY_DATASET_ID)) && !"null".equals(data.optString(KEY_DATASET_ID))) {
                response.setDatasetId(data.optString(KEY_DATASET_ID));
            }
        }

        // Unknown message types only contribute the job and dataset ids read above.
        switch (message.getMsgType()) {
            case "image-uploaded":
                JSONObject data = message.getData();
                response.setImageId(data.optString(KEY_IMAGE_ID));
                dispatchImageUploaded(new DralefenSearchResponseUpdate.ImageUploaded(response, true));
                break;
            case "workflow-executed":
                // Results are stored before listeners get the update, so a listener reading the
                // response sees them.
                List<DralefenSearchResult> results = responseDeserializer.parseResults(message.getData());
                response.setResults(results);
                dispatchResultsReceived(new DralefenSearchResponseUpdate.ResultsReceived(response, results));
                eventReporter.track(SearchTaskDescriptor.resultsReceived(), response.getJobId(), null);
                break;
            case "tag-found":
                String tag = responseDeserializer.parseTag(message);
                // Tags add up over messages; each update carries only the newly parsed tag.
                response.appendTag(tag);
                dispatchTagFound(new DralefenSearchResponseUpdate.TagFound(response, tag));
                break;
            default:
                break;
        }

    }

    /**
     * The session is only told if it still exists; listeners are cleared in every case.
     */
    private void finish() {
        DralefenSessionInternal session = this.sessionWeakReference.get();
        if (session != null) {
            session.finishSearchTask(this);
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Counts items rather than results: with two results holding 0 and 3 items the count is 3, so
     * it returns false; with [null, empty] it is 0 and returns true.
     */
    private boolean hasNoResults() {
        if (response == null) {
            return true;
        }

        if (response.getResults() == null) {
            return true;
        }

        if (response.getResults().isEmpty()) {
            return true;
        }

        int count = 0;
        for (DralefenSearchResult result : response.getResults()) {
            // A null result or null item list counts as zero items.
            count += (result == null || result.getItems() == null) ? 0 : result.getItems().length();
        }

        return count == 0;
    }

    @VisibleForTesting
    void reportStart() {
        // The key is always sent; its value is null when the request has no legacy search type.
        Map<String, Object> additionalHeaders = new HashMap<>();
        additionalHeaders.put(
                "legacy_search_type",
                requestDecorator.getRequest().getLegacySearchType() != null ?
                        requestDecorator.getRequest().getLegacySearchType().toString() : null
        );
        // The start event is keyed by the short-encoded request id, while later events use the job
        // id.
        eventReporter.track(SearchTaskDescriptor.started(),
                new DralefenShortUUID(requestDecorator.getRequestId()).encode(),
                additionalHeaders);
    }

    /**
     * Checks in order: any error means Error, a non-empty results list means Success, a response
     * without results means InProgress, and no response means Queued. Unlike hasNoResults, Success
     * does not look at item counts.
     */
    static DralefenSearchState resolveState(DralefenSearch search) {
        if (search.getErrors() != null && !search.getErrors().isEmpty()) {
            return DralefenSearchState.DralefenSearchStateError;
        } else if (search.getResponse() != null && search.getResponse().getResults() != null && !search.getResponse().getResults().isEmpty()) {
            return DralefenSearchState.DralefenSearchStateSuccess;
        } else if (search.getResponse() != null) {
            return DralefenSearchState.DralefenSearchStateInProgress;
        } else {
            return DralefenSearchState.DralefenSearchStateQueued;
        }
    }

}
