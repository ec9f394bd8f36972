package it.dralefen.sdk.internal;

import android.content.Context;

/**
 * Opens the search history and the batch-capture store, each in its own database file.
 */
public class DralefenSearchHistoryManagerFactory {

    private static final String SEARCH_HISTORY_DATABASE = "dralefen_search_history.db";
    private static final String BATCH_CAPTURE_DATABASE = "dralefen_batch_capture.db";
    private static final int DATABASE_VERSION = 1;

    DralefenSearchHistoryManager create(Context context) {
        return new DralefenSearchHistoryManagerImpl(context,
                new DralefenSearchHistorySQLiteOpenHelper(context, SEARCH_HISTORY_DATABASE, DATABASE_VERSION),
                DralefenImageStorageImpl.StorageType.SEARCH_HISTORY);
    }

    DralefenBatchCaptureSearchStorageManagerImpl createBatchCaptureStorageManager(Context context) {
        return new DralefenBatchCaptureSearchStorageManagerImpl(context,
                new DralefenSearchHistorySQLiteOpenHelper(context, BATCH_CAPTURE_DATABASE, DATABASE_VERSION));
    }
}
