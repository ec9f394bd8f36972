/*
 * Persists finished visual searches in SQLite and rebuilds them for the history list. A write
 * stores one searches row keyed by guid, then error rows, then result rows whose item arrays go
 * into blobs, all in one transaction, while the request bitmap is handed to the image storage
 * under the same id. Reads query searches newest first and, for each row, load its errors and
 * results by the integer primary key and rebuild request and response objects from the columns.
 * Every public method is synchronized on the instance, and each completed change sends a broadcast
 * naming its kind.
 */
package it.dralefen.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResult;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.exception.DralefenException;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.helpers.DralefenSearchRequestInterface;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Class for managing search history objects.
 * Uses a SQLite database to persist search records and an image storage for the search images.
 */
public class DralefenSearchHistoryManagerImpl implements DralefenSearchHistoryManager {

    /**
     * Holds request bitmaps keyed by search id: written on add, removed per id on delete and
     * wholly on clear, and passed to rebuilt requests so they can load their image later.
     */
    @VisibleForTesting
    DralefenImageStorage imageStorage;

    /**
     * Every call gets its database from this helper, and close() closes it.
     */
    @VisibleForTesting
    DralefenSearchHistorySQLiteOpenHelper dbHelper;

    private final static String TAG = "Dralefen.Storage";

    /**
     * Used to send the change broadcasts after add, delete and clear.
     */
    protected final Context context;

    /**
     * Message of the DralefenException thrown when the searches insert yields a negative row id.
     */
    private static final String ERROR_MESSAGE_INSERT = "Error inserting search";
    /**
     * Written into the domain column of every stored error; loadErrors does not read it back.
     */
    private final static String DRALEFEN_SDK_ERROR_DOMAIN = "it.dralefen.sdk.error";
    private static final long INVALID_ROW = -1;

    private final JsonUtils jsonUtils;
    private final DateTimeUtils dateTimeUtils;

    public DralefenSearchHistoryManagerImpl(
            Context context,
            DralefenSearchHistorySQLiteOpenHelper dbHelper,
            DralefenImageStorageImpl.StorageType imageStorageType) {
        // Assertions are checked only when enabled; otherwise a null context or helper fails at
        // first use.
        assert context != null;
        assert dbHelper != null;

        this.context = context;
        this.dbHelper = dbHelper;
        // The image storage is created here from the given type and belongs to this instance.
        this.imageStorage = new DralefenImageStorageImpl(context, imageStorageType);
        this.jsonUtils = new JsonUtils();
        this.dateTimeUtils = new DateTimeUtils();
    }

    @Override
    public synchronized boolean addOrUpdateRecordForSearchTask(DralefenSearch search) {
        // Returns false without touching storage when the search, its request or its response is
        // missing, since the row needs fields from both.
        if (null == search) {
            return false;
        }

        if (null == search.getRequest()) {
            return false;
        }

        if (null == search.getResponse()) {
            return false;
        }

        final SQLiteDatabase storage = dbHelper.getWritableDatabase();
        // If the helper returns no database, nothing is written, but the method still broadcasts
        // and returns true.
        if (null != storage) {
            try {
                // Everything up to setTransactionSuccessful is one unit. If any insert throws, the
                // searches row and any error or result rows already written are rolled back by
                // endTransaction.
                storage.beginTransaction();

                final ContentValues searchParams = new ContentValues();
                searchParams.put("guid", search.getId());
                // session_identifier is NOT NULL in the schema, so a missing session id is stored
                // as an empty string instead of failing the insert.
                searchParams.put("session_identifier", nullToEmpty(search.getSessionId()));

                DralefenSearchRequestInterface request = search.getRequest();
                // Both anchor columns are null when there is no anchor. Otherwise element 0 is x
                // and element 1 is y, and buildRequest restores the anchor only when both are
                // non-null.
                searchParams.put("request_anchor_x", (null == request.getAnchor()) ? null : request.getAnchor()[0]);
                searchParams.put("request_anchor_y", (null == request.getAnchor()) ? null : request.getAnchor()[1]);
                searchParams.put("request_country_code", request.getCountryCode());
                // The boolean is stored as 1 or 0; buildRequest reads it back as getInt == 1, so
                // true goes in as 1 and comes back as true.
                searchParams.put("request_demo_mode", request.isDemoMode());
                searchParams.put("request_image_url", request.getImageUrl());
                searchParams.put("request_language_code", request.getLanguageCode());

                // Stored as epoch milliseconds so that the DESC ordering in queryRecords sorts by
                // time; buildRequest turns it back into a date string through DateTimeUtils.
                long timestampMs = dateTimeUtils.getTimestampMs(request.getTimestamp());
                searchParams.put("request_timestamp", timestampMs);

                // Stored as the JSON text of the options object and parsed back with
                // parseJsonObject on read.
                searchParams.put("request_workflow_options", (null == request.getWorkflowOptions()) ? null : request.getWorkflowOptions().toString());

                DralefenSearchResponse response = search.getResponse();
                searchParams.put("response_job_identifier", response.getJobId());
                // Tags go in as a JSON array string; parseTags turns it back into a list and drops
                // empty entries.
                searchParams.put("response_tags", jsonUtils.toJsonArrayString(response.getTags()));

                // A stored record with the same guid is replaced. Its dependent rows go with it by
                // cascade, inside this transaction.
                if (null != search.getId()) {
                    storage.delete("searches", "guid = ?", new String[]{search.getId()});
                }

                // The new row id is the key that every dependent row points to; a negative id
                // aborts the transaction through the catch below.
                long searchKey = insertRow(storage, "searches", searchParams);
                if (searchKey < 0) {
                    throw new DralefenException(new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_INSERT));
                }

                if (null != search.getErrors()) {
                    for (DralefenError error : search.getErrors()) {
                        // The row id is narrowed to int for the search column, so an id above
                        // Integer.MAX_VALUE would wrap.
                        insertError(storage, error, (int) searchKey);
                    }
                }

                if (null != search.getResponse().getResults()) {
                    for (DralefenSearchResult result : search.getResponse().getResults()) {
                        // Each result becomes a blobs row holding its item array plus a
                        // search_results row pointing to it; results with no items are skipped.
                        insertResult(storage, result, (int) searchKey);
                    }
                }

                // The bitmap is saved asynchronously under the search id. The save starts before
                // the commit, and its outcome is only logged, so a failed image write does not
                // change the return value.
                imageStorage.setImageAsync(search.getRequest().getBitmap(), search.getId(), new DralefenCompletionHandler() {
                    @Override
                    public void onCompletion(@Nullable DralefenError error) {
                        Logging.getInstance().d(TAG, "addOrUpdateRecordForSearchTask: image storage success = " + (null == error));
                    }
                });

                // Marks the transaction for commit; without this mark, endTransaction in the
                // finally block rolls everything back.
                storage.setTransactionSuccessful();

            } catch (Exception exc) {
                // Any exception, including DralefenException, ends here. The transaction is still
                // ended by the finally block, without the success mark.
                Logging.getInstance().e(TAG, "addOrUpdateRecordForSearchTask: id = " + search.getId(), exc);
                return false;
            } finally {
                storage.endTransaction();
            }
        }

        // Reached after a commit or when there was no database; the failure path has already
        // returned false.
        context.sendBroadcast(new Intent("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ITEM_ADDED"));
        return true;
    }

    @Override
    public synchronized List<DralefenSearch> getRecords() {
        // No selection and no limit: every row, newest first.
        return queryRecords(null, null);
    }

    @Override
    public synchronized List<DralefenSearch> getRecordForId(String searchId) {
        // The id is escaped and quoted into the clause, so abc becomes guid = 'abc', and a null id
        // becomes the text null through String.valueOf. Because guid is UNIQUE, the list holds
        // zero or one record.
        return queryRecords("guid = " + DatabaseUtils.sqlEscapeString(String.valueOf(searchId)), null);
    }

    @Override
    public synchronized List<DralefenSearch> getMostRecentRecordsWithCount(int count) {
        // The count becomes the SQL LIMIT on the timestamp-descending query, so 5 returns the five
        // newest. 0 returns none, and SQLite treats a negative limit as no limit.
        return queryRecords(null, String.valueOf(count));
    }

    @Override
    public synchronized boolean deleteRecordWithId(String searchId) {
        final SQLiteDatabase storage = dbHelper.getWritableDatabase();
        if (null != storage) {
            // With foreign keys on, this also removes the search's errors, results and blobs; an
            // unknown id deletes nothing.
            storage.delete("searches", "guid = ?", new String[]{searchId});

            // Passing a null bitmap with the flag true removes the stored image for this id; the
            // outcome is only logged.
            imageStorage.setImageAsync(null, searchId, true, new DralefenCompletionHandler() {
                @Override
                public void onCompletion(@Nullable DralefenError error) {
                    Logging.getInstance().d(TAG, "deleteRecordWithId: image removal success = " + (null == error));
                }
            });
        }

        context.sendBroadcast(new Intent("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ITEM_REMOVED"));
        // Returns true whether or not a row matched.
        return true;
    }

    @Override
    public synchronized boolean clearHistory() {
        final SQLiteDatabase storage = dbHelper.getWritableDatabase();
        if (null != storage) {
            // Deletes every search; the cascades clear blobs, results and errors along with them.
            storage.delete("searches", null, null);

            // All images are removed asynchronously, and the broadcast below may go out before
            // this finishes.
            imageStorage.removeAllImages(new DralefenCompletionHandler() {
                @Override
                public void onCompletion(@Nullable DralefenError error) {
                    Logging.getInstance().d(TAG, "clearHistory: image removal success = " + (null == error));
                }
            });
        }

        context.sendBroadcast(new Intent("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ALL_ITEMS_REMOVED"));
        return true;
    }

    @Override
    public synchronized void close() {
        dbHelper.close();
    }

    /**
     * Returns -1 without writing for a null string, otherwise the new blobs row id. insertOrThrow
     * raises SQLiteException, which aborts the caller's transaction.
     */
    private synchronized long insertBlob(@NonNull SQLiteDatabase storage, @Nullable String blob, int searchId) throws SQLiteException {
        if (null == blob) {
            return -1;
        }

        final ContentValues blobValues = new ContentValues();
        blobValues.put("search", searchId);
        blobValues.put("data", blob);
        return storage.insertOrThrow("blobs", null, blobValues);
    }

    /**
     * Stores the numeric code and details of one error against the search key; a null error is
     * skipped and gives -1.
     */
    private synchronized long insertError(@NonNull SQLiteDatabase storage, @Nullable DralefenError error, int searchId) throws SQLiteException {
        if (null == error) {
            return -1;
        }

        final ContentValues errorValues = new ContentValues();
        errorValues.put("search", searchId);
        errorValues.put("code", error.getErrorCode());
        errorValues.put("domain", DRALEFEN_SDK_ERROR_DOMAIN);
        errorValues.put("message", error.getDetails());
        return storage.insertOrThrow("search_errors", null, errorValues);
    }

    /**
     * The blob is written first because search_results.items must reference an existing blobs id.
     * A null result, null items or a skipped blob gives -1 and no result row.
     */
    private synchronized long insertResult(@NonNull SQLiteDatabase storage, @Nullable DralefenSearchResult result, int searchId) throws SQLiteException {
        if (null == result) {
            return -1;
        }

        final JSONArray items = result.getItems();
        if (null == items) {
            return -1;
        }

        final long blobKey = insertBlob(storage, items.toString(), searchId);
        if (blobKey < 0) {
            return -1;
        }

        final ContentValues resultValues = new ContentValues();
        resultValues.put("search", searchId);
        resultValues.put("type", result.getType());
        resultValues.put("dataset_identifier", result.getMappingId());
        resultValues.put("items", blobKey);
        return storage.insertOrThrow("search_results", null, resultValues);
    }

    @Nullable
    private synchronized String loadBlob(@NonNull SQLiteDatabase storage, int blobId) {
        // Throws DralefenError on a closed database; queryRecords catches it and leaves that
        // record out.
        if (!storage.isOpen()) {
            throw new DralefenError(DralefenErrorType.STORAGE, "database was closed before getting blob");
        }

        // Returns null when no blobs row has this id, and loadResults passes that null on to
        // parseJsonArray.
        final Cursor blobCursor = storage.query("blobs", null, "id = " + blobId, null, null, null, null);
        String blobData = null;
        if (null != blobCursor) {
            if (blobCursor.moveToFirst()) {
                final int blobIndex = blobCursor.getColumnIndex("data");
                blobData = blobCursor.getString(blobIndex);
            }
            blobCursor.close();
        }

        return blobData;
    }

    @NonNull
    private synchronized List<DralefenError> loadErrors(@NonNull SQLiteDatabase storage, int searchId) {
        final List<DralefenError> errors = new ArrayList<>();

        if (!storage.isOpen()) {
            throw new DralefenError(DralefenErrorType.STORAGE, "database was closed before getting errors");
        }

        // Rows are matched by the integer primary key of the search, not by guid.
        final String searchSelection = "search = " + searchId;
        final Cursor errorCursor = storage.query("search_errors", null, searchSelection, null, null, null, null);
        if (null != errorCursor) {
            if (errorCursor.moveToFirst()) {
                final int codeColumn = errorCursor.getColumnIndex("code");
                final int detailsColumn = errorCursor.getColumnIndex("message");
                do {
                    final int code = errorCursor.getInt(codeColumn);
                    final String details = errorCursor.getString(detailsColumn);
                    // The stored code is mapped back to a type with fromCode; the domain column is
                    // not read.
                    errors.add(new DralefenError(DralefenErrorType.fromCode(code), details));
                } while (errorCursor.moveToNext());
            }

            errorCursor.close();
        }

        return errors;
    }

    @VisibleForTesting
    synchronized List<DralefenSearch> queryRecords(String selection, String limit) {
        final List<DralefenSearch> records = new ArrayList<>();

        // Returns an empty list when there is no database or the query gives no cursor.
        final SQLiteDatabase storage = dbHelper.getWritableDatabase();
        if (null == storage) {
            return records;
        }

        // Newest first by request_timestamp; selection and limit come from the public getters.
        final Cursor searchCursor = storage.query("searches", null, selection, null, null, null, "request_timestamp DESC", limit);
        if (null == searchCursor) {
            return records;
        }

        if (searchCursor.moveToFirst()) {
            // Column indexes are looked up once before the loop and reused for each row.
            final int responseJobIdColumn = searchCursor.getColumnIndex("response_job_identifier");
            final int responseTags = searchCursor.getColumnIndex("response_tags");
            final int guidColumn = searchCursor.getColumnIndex("guid");
            final int sessionIdColumn = searchCursor.getColumnIndex("session_identifier");
            final int primaryKeyColumn = searchCursor.getColumnIndex("id");
            do {
                final String guid = searchCursor.getString(guidColumn);
                final String responseJobId = searchCursor.getString(responseJobIdColumn);
                final String responseTagsJsonArray = searchCursor.getString(responseTags);
                final String sessionId = searchCursor.getString(sessionIdColumn);
                final int searchId = searchCursor.getInt(primaryKeyColumn);

                try {
                    // Errors and results are loaded with the integer key. buildRequest reads the
                    // current cursor row, so it must run before moveToNext.
                    final DralefenSearchTaskRecordImpl record = new DralefenSearchTaskRecordImpl(
                            loadErrors(storage, searchId),
                            buildRequest(searchCursor, guid),
                            buildResponse(storage, searchId, responseJobId, responseTagsJsonArray),
                            guid,
                            sessionId);

                    records.add(record);
                } catch (DralefenError dralefenError) {
                    Logging.getInstance().e(TAG, "unable to add search record", dralefenError);
                }

            } while (searchCursor.moveToNext());
        }

        searchCursor.close();
        return records;
    }

    @NonNull
    private synchronized List<DralefenSearchResult> loadResults(@NonNull SQLiteDatabase storage, int primaryKey) {
        final List<DralefenSearchResult> results = new ArrayList<>();

        if (!storage.isOpen()) {
            throw new DralefenError(DralefenErrorType.STORAGE, "database was closed before getting search results");
        }

        final String searchId = "search = " + primaryKey;
        final Cursor resultsCursor = storage.query("search_results", null, searchId, null, null, null, null);
        if (null != resultsCursor) {
            if (resultsCursor.moveToFirst()) {
                final int itemsColumn = resultsCursor.getColumnIndex("items");
                final int mappingIdColumn = resultsCursor.getColumnIndex("dataset_identifier");
                final int typeColumn = resultsCursor.getColumnIndex("type");
                do {
                    final int itemsId = resultsCursor.getInt(itemsColumn);
                    final String items = loadBlob(storage, itemsId);
                    final String type = resultsCursor.getString(typeColumn);
                    final String mappingId = resultsCursor.getString(mappingIdColumn);
                    results.add(new DralefenSearchResult(jsonUtils.parseJsonArray(items), null, mappingId, type));
                } while (resultsCursor.moveToNext());
            }

            resultsCursor.close();
        }

        return results;
    }

    /**
     * Fills a response with the stored job id, the parsed tag list and every stored result for the
     * given primary key.
     */
    private synchronized DralefenSearchResponseInternal buildResponse(@NonNull SQLiteDatabase storage, int primaryKey, @Nullable String jobId, @Nullable String tags) {
        final DralefenSearchResponseImpl response = new DralefenSearchResponseImpl();
        response.setJobId(jobId);
        response.setTags(parseTags(tags));
        response.setResults(loadResults(storage, primaryKey));
        return response;
    }

    @VisibleForTesting
    long insertRow(@NonNull SQLiteDatabase database, String table, ContentValues values) throws SQLiteException {
        return database.insertOrThrow(table, null, values);
    }

    /**
     * Returns an empty list when the text does not parse to an array. Empty strings are dropped,
     * so an array of a and an empty string gives a list holding only a.
     */
    private List<String> parseTags(String tags) {
        List<String> tagsList = new ArrayList<>();

        JSONArray tagsJsonArray = jsonUtils.parseJsonArray(tags);
        if (null != tagsJsonArray) {
            for (int i=0, tagCount=tagsJsonArray.length(); i<tagCount; i++) {
                String tagString = tagsJsonArray.optString(i);
                if (!TextUtils.isEmpty(tagString)) {
                    tagsList.add(tagString);
                }
            }
        }

        return tagsList;
    }

    private synchronized DralefenSearchRequestInterface buildRequest(Cursor searchCursor, String guid) {
        final int anchorXIndex = searchCursor.getColumnIndex("request_anchor_x");
        final int anchorYIndex = searchCursor.getColumnIndex("request_anchor_y");
        final int countryCodeIndex = searchCursor.getColumnIndex("request_country_code");
        final int demoModeIndex = searchCursor.getColumnIndex("request_demo_mode");
        final int imageUrlIndex = searchCursor.getColumnIndex("request_image_url");
        final int languageCodeIndex = searchCursor.getColumnIndex("request_language_code");
        final int timestampIndex = searchCursor.getColumnIndex("request_timestamp");
        final int workflowOptionsIndex = searchCursor.getColumnIndex("request_workflow_options");

        final boolean demoMode = searchCursor.getInt(demoModeIndex) == 1;
        // isNull is checked first so that a null column stays null instead of being read as a
        // number.
        final Float anchorX = searchCursor.isNull(anchorXIndex) ? null : searchCursor.getFloat(anchorXIndex);
        final Float anchorY = searchCursor.isNull(anchorYIndex) ? null : searchCursor.getFloat(anchorYIndex);
        final long timestampMillis = searchCursor.getLong(timestampIndex);
        final String countryCode = searchCursor.getString(countryCodeIndex);
        final String imageUrl = searchCursor.getString(imageUrlIndex);
        final String languageCode = searchCursor.getString(languageCodeIndex);
        final String workflowOptionsJson = searchCursor.getString(workflowOptionsIndex);

        // The rebuilt request receives the image storage and guid so it can load its bitmap later.
        // The anchor is set only when both coordinates are present; for example, x 0.4 with a null
        // y gives no anchor.
        return new DralefenCompletedSearchRequest.Builder(imageStorage, guid, dateTimeUtils.getFormattedDateString(timestampMillis))
                .setAnchor((anchorX != null && anchorY != null) ? new Float[]{anchorX, anchorY} : null)
                .setCountryCode(countryCode)
                .setImageUrl(imageUrl)
                .setDemoMode(demoMode)
                .setLanguageCode(languageCode)
                .setWorkflowOptions(jsonUtils.parseJsonObject(workflowOptionsJson))
                .build();
    }

    private String nullToEmpty(String string) {
        return null == string ? "" : string;
    }

}
