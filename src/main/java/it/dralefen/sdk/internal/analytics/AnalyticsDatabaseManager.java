/*
 * Persists analytics events as JSON rows in a SQLite table and tracks the upload state of each
 * row. Every public method is synchronized on the instance and opens the writable database through
 * a lazily created helper. A row is returned by getEvents only while it is younger than 30 days,
 * has failed fewer than 5 uploads and is not marked queued. updateStatus sets and clears the
 * queued mark, and markFailed raises the failure count. deleteEvents removes rows by id, and
 * deleteExpired removes rows past the age or failure limit.
 */
package it.dralefen.sdk.internal.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.dralefen.sdk.internal.util.DateUtils;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility wrapper / interface to the {@link AnalyticsDatabaseHelper}
 */
public class AnalyticsDatabaseManager implements AnalyticsStorageManager {
    private static final String TAG = "Dralefen.Analytics";
    /**
     * These are the KEY_STATUS values. Queued rows are excluded from getEvents and hasEvents
     * until set back to unqueued.
     */
    private static final int STATUS_UNQUEUED = 0;
    private static final int STATUS_QUEUED = 1;

    /**
     * Created on the first database access and reused for every later call.
     */
    private AnalyticsDatabaseHelper dbHelper;

    private final Context context;
    /**
     * A row that has failed this many uploads is no longer returned and is deleted by
     * deleteExpired.
     */
    private static final int MAX_FAILED_UPLOAD_COUNT = 5;

    public AnalyticsDatabaseManager(Context context) {
        this.context = context;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public synchronized void clear() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            // A null where-clause and null arguments delete every row in the table.
            database.delete("TABLE_DRALEFEN_ANALYTICS_EVENTS", null, null);
            database.close();
        }
    }

    @Override
    public synchronized void deleteEvents(List<AnalyticsEvent> events) {
        if (events != null) {
            SQLiteDatabase database = getDatabase();
            AnalyticsEvent event;

            if (database != null) {
                for (int i = 0; i < events.size(); i++) {
                    event = events.get(i);
                    if (event != null) {
                        // Each event's hit number is the KEY_ID of its row, set when getEvents
                        // rebuilds it through initWithJson. An event not read from this table has
                        // no such id and may match no row.
                        database.delete("TABLE_DRALEFEN_ANALYTICS_EVENTS", "KEY_ID = ?", new String[] {String.valueOf(event.getHitNumber())});
                    }
                }

                database.close();
            }
        }
    }

    @Override
    public synchronized void deleteExpired() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Integer hitNumber;
            String cutoffTimestamp = getCutoffTimestamp();

            // Ids are collected and the cursor is closed before any delete runs, so no rows are
            // removed while the cursor is still reading.
            List<Integer> invalidHits = new ArrayList<>();
            Cursor invalidHitsCursor = database.query(
                "TABLE_DRALEFEN_ANALYTICS_EVENTS",
                null,
                "KEY_TIMESTAMP <= " + cutoffTimestamp + " OR KEY_FAILED_UPLOAD_COUNT >= " + MAX_FAILED_UPLOAD_COUNT,
                null,
                null,
                null,
                "KEY_ID DESC",
                null);

            if (invalidHitsCursor != null) {
                if (invalidHitsCursor.moveToFirst()) {
                    do {
                        invalidHits.add(invalidHitsCursor.getInt(invalidHitsCursor.getColumnIndex("KEY_ID")));
                    } while (invalidHitsCursor.moveToNext());
                }

                invalidHitsCursor.close();
            }

            Iterator iterator = invalidHits.iterator();
            while (iterator.hasNext()) {
                hitNumber = (Integer) iterator.next();
                if (hitNumber != null) {
                    database.delete("TABLE_DRALEFEN_ANALYTICS_EVENTS", "KEY_ID = " + hitNumber, null);
                }
            }

            database.close();
        }
    }

    @Override
    public synchronized List<AnalyticsEvent> getEvents() {
        List<AnalyticsEvent> queuedEvents = new ArrayList<>();

        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor;
            int hitNumber;
            AnalyticsEvent generatedEvent;
            String cutoffTimestamp = getCutoffTimestamp();
            String eventJsonStr;

            int eventJsonStringColumn;
            // Newest rows come first and at most 1000 are returned. For example, with 1500
            // eligible rows only the 1000 with the highest KEY_ID come back, and the rest wait for
            // a later call.
            cursor = database.query(
                "TABLE_DRALEFEN_ANALYTICS_EVENTS",
                null,
                "KEY_TIMESTAMP > " + cutoffTimestamp + " AND KEY_FAILED_UPLOAD_COUNT < " + MAX_FAILED_UPLOAD_COUNT + " AND KEY_STATUS != " + STATUS_QUEUED,
                null,
                null,
                null,
                "KEY_ID DESC",
                String.valueOf(1000));

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        eventJsonStringColumn = cursor.getColumnIndex("KEY_EVENT_JSON");
                        hitNumber = cursor.getInt(cursor.getColumnIndex("KEY_ID"));
                        eventJsonStr = cursor.getString(eventJsonStringColumn);
                        // Rows whose JSON is null or fails to parse are skipped but stay in the
                        // table until deleteExpired removes them at 30 days.
                        if (eventJsonStr != null) {
                            generatedEvent = AnalyticsEvent.initWithJson(eventJsonStr, hitNumber);
                            if (generatedEvent != null) {
                                queuedEvents.add(generatedEvent);
                            }
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            database.close();
        }

        return queuedEvents;
    }

    @Override
    public synchronized boolean hasEvents() {
        boolean hasEvents = false;

        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor;
            String cutoffTimestamp = getCutoffTimestamp();

            // Uses the same filter as getEvents, so true means at least one row getEvents would
            // read, though its JSON may still fail to parse.
            cursor = database.query(
                "TABLE_DRALEFEN_ANALYTICS_EVENTS",
                null,
                "KEY_TIMESTAMP > " + cutoffTimestamp + " AND KEY_FAILED_UPLOAD_COUNT < " + MAX_FAILED_UPLOAD_COUNT + " AND KEY_STATUS != " + STATUS_QUEUED,
                null,
                null,
                null,
                "KEY_ID DESC",
                String.valueOf(1000));

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    hasEvents = true;
                }
                cursor.close();
            }
        }

        return hasEvents;
    }

    @Override
    public synchronized void markFailed(List<AnalyticsEvent> events) {
        if (events != null) {
            SQLiteDatabase database = getDatabase();
            AnalyticsEvent event;

            if (database != null) {

                for (int i = 0; i < events.size(); i++) {
                    event = events.get(i);
                    if (event != null) {
                        // Adds one per call. A row that reaches MAX_FAILED_UPLOAD_COUNT, which is
                        // 5, drops out of getEvents and hasEvents and is removed by the next
                        // deleteExpired.
                        database.execSQL("UPDATE TABLE_DRALEFEN_ANALYTICS_EVENTS SET KEY_FAILED_UPLOAD_COUNT = KEY_FAILED_UPLOAD_COUNT + 1 WHERE KEY_ID = " + event.getHitNumber());
                    }
                }

                database.close();
            }
        }
    }

    @Override
    public synchronized void store(AnalyticsEvent event) {
        if (event != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Create our cached entry.
                try {
                    ContentValues values = new ContentValues();
                    // The event is a JSONObject, so toString gives the JSON text that getEvents
                    // later parses back through initWithJson.
                    values.put("KEY_EVENT_JSON", event.toString());
                    values.put("KEY_FAILED_UPLOAD_COUNT", 0);
                    values.put("KEY_STATUS", STATUS_UNQUEUED);
                    // The hit time in milliseconds, as the 30-day cutoff compares it.
                    values.put("KEY_TIMESTAMP", DateUtils.getTimeFromIso8601UtcString(event.getHitTimestamp()));
                    // Any failure, including in the timestamp conversion, is logged and no row is
                    // written; the finally block closes the database either way.
                    database.insertOrThrow("TABLE_DRALEFEN_ANALYTICS_EVENTS", null, values);
                } catch (Exception e) {
                    Logging.getInstance().e(TAG, "storeEvent: " + event.toString(), e);
                } finally {
                    database.close();
                }
            }
        }
    }

    @Override
    public synchronized void updateStatus(List<AnalyticsEvent> events, boolean queued) {
        if (events != null) {
            SQLiteDatabase database = getDatabase();
            AnalyticsEvent event;

            if (database != null) {
                ContentValues cv = new ContentValues();
                // One ContentValues holds the status for every row. Passing true hides the rows
                // from getEvents and hasEvents, and passing false makes them eligible again.
                cv.put("KEY_STATUS", queued ? STATUS_QUEUED : STATUS_UNQUEUED);

                for (int i = 0; i < events.size(); i++) {
                    event = events.get(i);
                    if (event != null) {
                        database.update("TABLE_DRALEFEN_ANALYTICS_EVENTS", cv, "KEY_ID = " + event.getHitNumber(), null);
                    }
                }

                database.close();
            }
        }
    }

    /**
     * Thirty days is 2,592,000,000 ms, so at a current time of 3,000,000,000 ms this returns
     * "408000000". Rows with KEY_TIMESTAMP at or below that value count as expired.
     */
    private String getCutoffTimestamp() {
        // cutoff time is 30 days in milliseconds before the current time in milliseconds
        return String.valueOf((System.currentTimeMillis() - 3600L * 24L * 30L * 1000L));
    }

    /**
     * Returns null only while no helper exists and the context is null.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase database = null;

        if (dbHelper == null) {
            if (context != null) {
                dbHelper = new AnalyticsDatabaseHelper(context);
            }
        }

        SQLiteOpenHelper helper = dbHelper;
        if (helper != null) {
            database = helper.getWritableDatabase();
        }

        return database;
    }
}
