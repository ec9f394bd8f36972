/*
 * Uploads stored analytics events in the background. startUploadService queues an intent and
 * onCreate fills the injected fields. onHandleIntent then runs on the IntentService worker thread:
 * it collects batches from AnalyticsStorageManager, posts each as an AnalyticsMessage, and deletes
 * or releases each batch depending on the result. deleteExpired runs at the end of every run that
 * passes the GDPR check.
 */
package it.dralefen.sdk.internal.analytics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.FingerprintManager;
import it.dralefen.sdk.internal.DralefenContext;
import it.dralefen.sdk.internal.DralefenGDPRComplianceManagerInternal;
import it.dralefen.sdk.internal.DralefenUserPreferences;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsUploadService extends IntentService {

    private static final String TAG = "Dralefen.Analytics";

    static void startUploadService(Context context) {
        Intent intent = new Intent(context, AnalyticsUploadService.class);
        context.startService(intent);
    }

    @DralefenInject
    public AnalyticsStorageManager        storageManager;
    @DralefenInject
    public ConfigManager                  configManager;
    @DralefenInject
    public BaseEventPublisher             publisher;
    @DralefenInject
    public DralefenUserPreferences           userPreferences;
    @DralefenInject
    public FingerprintManager             fingerprintManager;
    @DralefenInject
    public DralefenGDPRComplianceManagerInternal gdprComplianceManager;

    public AnalyticsUploadService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must happen here, before any intent is handled, because onHandleIntent reads
        // every injected field.
        DralefenContext.getShared().getInjector().inject(this);
        Logging.getInstance().d(TAG, "onCreate");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logging.getInstance().d(TAG, "onHandleIntent");
        // Without GDPR compliance the run ends here. Every stored event is left untouched and the
        // expiry cleanup is skipped too.
        if (!gdprComplianceManager.isGDPRCompliant()) {
            return;
        }

        List<List<AnalyticsEvent>> eventBatchList = collectEventBatches();
        for (List<AnalyticsEvent> eventBatch : eventBatchList) {
            AnalyticsMessage eventMessage = new AnalyticsMessage(userPreferences, configManager, fingerprintManager, eventBatch).populateSessionData(this);
            // A successful post removes the batch. A failed batch is counted as failed, and its
            // status flag, which was set to true during collection, is set back to false.
            if (publisher.postEventMessage(eventMessage)) {
                storageManager.deleteEvents(eventBatch);
            } else {
                storageManager.markFailed(eventBatch);
                storageManager.updateStatus(eventBatch, false);
            }
        }

        storageManager.deleteExpired();
    }

    @VisibleForTesting
    List<List<AnalyticsEvent>> collectEventBatches() {
        List<List<AnalyticsEvent>> eventBatchList = new ArrayList<>();

        int eventCount = 0;
        do {
            List<AnalyticsEvent> eventQueue = storageManager.getEvents();
            if (eventQueue != null) {
                eventCount = eventQueue.size();
            } else {
                eventCount = 0;
            }
            if (eventCount > 0) {
                storageManager.updateStatus(eventQueue, true);
                eventBatchList.add(eventQueue);
            }

        } while (eventCount >= AnalyticsMessage.MAX_SIZE_EVENT_QUEUE);

        return eventBatchList;
    }
}
