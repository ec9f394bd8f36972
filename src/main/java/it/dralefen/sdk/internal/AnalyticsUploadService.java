package it.dralefen.sdk.internal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Background worker that uploads stored analytics events in batches. IntentService runs each start
 * request in turn on its single worker thread, so passes never overlap.
 */
public class AnalyticsUploadService extends IntentService {

    private static final String TAG = "Acme.Analytics";

    @DralefenInject
    public BaseEventPublisher publisher;

    @DralefenInject
    public AnalyticsStorageManager storageManager;

    @DralefenInject
    public DralefenGDPRComplianceManagerImpl gdprComplianceManager;

    @DralefenInject
    public Logger dralefenLogger;

    /**
     * Each call queues one more upload pass behind any pass already running.
     */
    static void start(Context context) {
        Intent intent = new Intent(context, AnalyticsUploadService.class);
        context.startService(intent);
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public AnalyticsUploadService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before onHandleIntent, which uses every injected field without a null check.
        new DralefenInjector(this)
                .withModule(new AnalyticsUploadServiceModule())
                .inject(this);

        dralefenLogger.d(TAG, "onCreate");

    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        dralefenLogger.d(TAG, "onHandleIntent");

        // When analytics is not allowed, nothing is read, sent or deleted, so stored events wait
        // for a later allowed pass.
        if (gdprComplianceManager.isAnalyticsAllowed()) {
            List<List<AnalyticsEvent>> batches = drainEventBatches();

            for (List<AnalyticsEvent> eventList : batches) {
                AnalyticsMessage message = new AnalyticsMessage(eventList).build(this);
                // Only a successful publish deletes its batch. A failed batch stays stored, is
                // marked failed and has its status flag cleared again.
                if (publisher.publish(message)) {
                    storageManager.deleteEvents(eventList);
                } else {
                    storageManager.markFailed(eventList);
                    storageManager.updateStatus(eventList, false);
                }
            }

            // Runs after every upload loop, whatever the publish results were.
            storageManager.deleteExpired();
        }
    }

    @NonNull
    @VisibleForTesting
    List<List<AnalyticsEvent>> drainEventBatches() {
        // a full batch means more events may still be stored
        int batchSize = 1000;
        List<List<AnalyticsEvent>> batches = new ArrayList<>();

        int usedBatchSize;
        do {
            // A null result counts as an empty batch and ends the loop.
            List<AnalyticsEvent> batch = storageManager.getEvents();
            usedBatchSize = (batch != null) ? batch.size() : 0;

            if (usedBatchSize > 0) {
                // Each batch is flagged as soon as it is fetched. For example, batch sizes 1000,
                // 1000 and 500 give three batches and stop after the 500. A last batch of exactly
                // 1000 causes one more fetch, which ends the loop when it comes back empty.
                storageManager.updateStatus(batch, true);
                batches.add(batch);
            }
        } while (usedBatchSize >= batchSize);

        return batches;
    }
}
