/*
 * Backs the feedback overlay: it creates the overlay's fragment, handles launch, submit and close
 * events from it, and sends dismiss commands to observers. A submit starts a background task that
 * posts the rating through the injected DralefenUserFeedbackNetworkClient, and the dismiss is sent
 * at once without waiting. When the post finishes, a failure sends a submit-failed command to
 * observers and a success tracks an analytics event. The ids from the constructor stay fixed and
 * are reused for every submission.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.internal.di.DralefenInject;

import java.util.HashMap;

public class DralefenUserFeedbackViewModel extends DralefenOverlayViewModel<Fragment> {

    /**
     * Filled by the injector at the end of the constructor, and it must be set before any
     * submission runs.
     */
    @DralefenInject
    public DralefenUserFeedbackNetworkClient networkClient;

    private SubmissionTask submissionTask;
    private final Bitmap searchPhoto;
    private final int position;
    private final String datasetId;
    private final String imageId;
    private final String jobId;
    private final String itemId;
    private final String itemImageUrl;
    private final String operation;

    DralefenUserFeedbackViewModel(
            @NonNull Bitmap searchPhoto,
            int position,
            @NonNull String datasetId,
            @NonNull String imageId,
            @NonNull String jobId,
            @NonNull String itemId,
            @NonNull String itemImageUrl,
            @NonNull String operation,
            DralefenContext dralefenContext) {
        super();
        this.searchPhoto = searchPhoto;
        this.position = position;
        this.datasetId = datasetId;
        this.imageId = imageId;
        this.jobId = jobId;
        this.itemId = itemId;
        this.itemImageUrl = itemImageUrl;
        this.operation = operation;

        // Injection runs after all fields are assigned, and it fills networkClient.
        dralefenContext.getInjector().inject(this);
    }

    @Override
    void handleEvent(@NonNull DralefenOverlayViewModelEvent event) {
        // Event names other than these three are ignored.
        switch (event.getName()) {
            case "user_feedback.launch":
                reportScreenViewed();
                break;
            case "user_feedback.submit":
                submitFeedback(event);
                break;
            case "user_feedback.close":
                notifyDismiss();
                break;
        }
    }

    @Override
    Fragment createFragment() {
        // The fragment gets this instance, which it uses for events until its view is destroyed.
        final DralefenUserFeedbackFragment rFragment = DralefenUserFeedbackFragment.newInstance(itemImageUrl);
        rFragment.setSearchPhoto(searchPhoto);
        rFragment.setViewModel(this);
        return rFragment;
    }

    @Override
    int getOverlayType() {
        return 1;
    }

    private void notifyDismiss() {
        final DralefenUserFeedbackViewModelCommand command = DralefenUserFeedbackViewModelCommand.createDismissCommand(true);
        // Holding the observers lock keeps the list from changing during iteration when other code
        // synchronizes on it.
        synchronized (observers) {
            for (DralefenOverlayViewModelObserver observer : observers) {
                observer.onUpdate(this, command);
            }
        }
    }

    private void reportScreenViewed() {
        SharedInstanceManager.getInstance().getEventReporter().track(FeedbackLoopDescriptor.feedbackScreenViewed());
    }

    private void submitFeedback(@NonNull DralefenOverlayViewModelEvent event) {
        // An unfinished earlier submission is cancelled, so the newest score is the one whose
        // result is handled. AsyncTask skips onPostExecute for cancelled tasks.
        if (submissionTask != null && !submissionTask.isCancelled()) {
            submissionTask.cancel(true);
        }

        // Unboxing means a missing or non-Integer score throws here, before any task starts.
        final int score = (Integer) event.getParams().get("user_feedback.payload.score");

        submissionTask = new SubmissionTask(score);
        submissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The dismiss is sent right after the task starts, so the overlay closes regardless of the
        // post's outcome.
        final DralefenUserFeedbackViewModelCommand command = DralefenUserFeedbackViewModelCommand.createDismissCommand(true);
        synchronized (observers) {
            for (DralefenOverlayViewModelObserver observer : observers) {
                observer.onUpdate(this, command);
            }
        }
    }

    private class SubmissionTask extends AsyncTask<Void, Void, Boolean> {

        private final int score;

        private SubmissionTask(int score) {
            this.score = score;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread, so the blocking network call stays off the main thread.
            return postFeedback(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // onPostExecute runs on the main thread, so observers and the event reporter are
            // called there.
            handleResult(aBoolean);
        }

        protected Boolean postFeedback(Void... params) {
            return networkClient.postRating(
                    datasetId,
                    imageId,
                    jobId,
                    itemImageUrl,
                    operation,
                    position,
                    score
            );
        }

        protected void handleResult(Boolean result) {
            if (!result) {
                // The failure command carries the score that was attempted.
                final DralefenUserFeedbackViewModelCommand command = DralefenUserFeedbackViewModelCommand.createSubmitFailedCommand(score);
                synchronized (observers) {
                    for (DralefenOverlayViewModelObserver observer : observers) {
                        observer.onUpdate(DralefenUserFeedbackViewModel.this, command);
                    }
                }
            } else {
                // On success, the item id and rating are tracked under the job id.
                final HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("item_id", itemId);
                eventData.put("rating", score);
                SharedInstanceManager.getInstance().getEventReporter()
                        .track(FeedbackLoopDescriptor.feedbackSubmitted(), jobId, eventData);
            }
        }
    }
}
