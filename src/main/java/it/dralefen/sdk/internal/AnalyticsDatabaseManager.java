/*
 * Stores analytics events as JSON rows in a local SQLite table and tracks each row's sent status
 * and failed-upload count. Every public method is synchronized and opens the database through one
 * lazily created helper, then closes it before returning, so calls on one instance never overlap.
 * A row's KEY_ID becomes the event's hit number when it is read back, and deleteEvents, markFailed
 * and updateStatus find rows by that number. Rows count as pending while they are newer than the
 * cutoff, below five failed uploads and not marked sent; deleteExpired removes rows past the age
 * or failure limit.
 */
package it.dralefen.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.dralefen.sdk.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

class AnalyticsDatabaseManager implements AnalyticsStorageManager {
    private final Context context;
    /**
     * Created by openDatabase on first use and kept for the lifetime of the instance.
     */
    private AnalyticsSQLiteOpenHelper dbHelper;
    @DralefenInject
    public Logger logger;

    public AnalyticsDatabaseManager(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void clear() {
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            // A null where clause removes every row in the table.
            db.delete("TABLE_DRALEFEN_ANALYTICS_EVENTS", null, null);
            db.close();
        }
    }

    @Override
    public synchronized void deleteEvents(List<AnalyticsEvent> mEvents) {
        if (mEvents != null) {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                for (AnalyticsEvent event : mEvents) {
                    if (event != null) {
                        // Only events read back through getEvents carry their row id as the hit
                        // number; for other events getHitNumber returns optInt's default of 0.
                        db.delete("TABLE_DRALEFEN_ANALYTICS_EVENTS",
                                "KEY_ID = ?",
                                new String[]{String.valueOf(event.getHitNumber())});
                    }
                }
                db.close();
            }
        }
    }

    @Override
    public synchronized void deleteExpired() {
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            List<Integer> hitNumbers = new ArrayList<>();
            // Selects the rows that the pending filter excludes by age or failure count. Rows that
            // are marked sent but are still recent and below the failure limit are kept.
            Cursor c = db.query("TABLE_DRALEFEN_ANALYTICS_EVENTS", null,
                                "KEY_TIMESTAMP <= " + getCutoffTimestamp() +
                                    " OR KEY_FAILED_UPLOAD_COUNT >= 5",
                                null, null, null,
                                "KEY_ID DESC", null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        hitNumbers.add(c.getInt(c.getColumnIndex("KEY_ID")));
                    }
                    while (c.moveToNext());
                }
                c.close();
            }

            // Ids are collected first and deleted only after the cursor is closed, with one delete
            // per id.
            for (Integer hitNumberOrNull : hitNumbers) {
                if (hitNumberOrNull != null) {
                    final int hitNumber = hitNumberOrNull;
                    db.delete("TABLE_DRALEFEN_ANALYTICS_EVENTS",
                            "KEY_ID = " + hitNumber, null);
                }
            }

            db.close();
        }
    }

    @Override
    public synchronized List<AnalyticsEvent> getEvents() {
        List<AnalyticsEvent> events = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        if (db != null) {
            // Returns the newest rows first, at most 1000 of them; with 1500 pending rows, for
            // example, only the 1000 highest KEY_IDs come back and the rest wait for a later call.
            Cursor c = db.query("TABLE_DRALEFEN_ANALYTICS_EVENTS", null,
                    "KEY_TIMESTAMP > " + getCutoffTimestamp() +
                            " AND KEY_FAILED_UPLOAD_COUNT < 5" +
                            " AND KEY_STATUS != 1",
                    null, null, null,
                    "KEY_ID DESC", String.valueOf(1000));

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int indexOfEventJson = c.getColumnIndex("KEY_EVENT_JSON");
                        // Holds the KEY_ID value, which fromJson stores as hit_number so that
                        // later updates can find this row.
                        int indexOfHitNumber = c.getInt(c.getColumnIndex("KEY_ID"));
                        String eventJson = c.getString(indexOfEventJson);

                        // Rows whose JSON is null or does not parse are skipped, not deleted.
                        if (eventJson != null) {
                            AnalyticsEvent event = AnalyticsEvent.fromJson(eventJson, indexOfHitNumber);
                            if (event != null) {
                                events.add(event);
                            }
                        }
                    }
                    while (c.moveToNext());
                }
                c.close();
            }
            db.close();
        }

        return events;
    }

    @Override
    public synchronized boolean hasEvents() {
        boolean hasEvents = false;
        final SQLiteDatabase db = openDatabase();

        if (db != null) {
            // Uses the same filter and limit as getEvents but only counts rows, so the two agree
            // on whether anything is pending.
            final Cursor c = db.query("TABLE_DRALEFEN_ANALYTICS_EVENTS", null,
                    "KEY_TIMESTAMP > " + getCutoffTimestamp() +
                            " AND KEY_FAILED_UPLOAD_COUNT < 5" +
                            " AND KEY_STATUS != 1",
                    null, null, null,
                    "KEY_ID DESC", String.valueOf(1000));
            if (c != null) {
                hasEvents = c.getCount() > 0;
                c.close();
            }
        }

        return hasEvents;
    }

    @Override
    public synchronized void markFailed(List<AnalyticsEvent> mEvents) {
        if (mEvents != null) {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                for (AnalyticsEvent event : mEvents) {
                    if (event != null) {
                        // The increment happens in SQL, so each call adds one per listed event;
                        // after five calls a row leaves the pending set and becomes eligible for
                        // deleteExpired.
                        db.execSQL("UPDATE TABLE_DRALEFEN_ANALYTICS_EVENTS" +
                                " SET KEY_FAILED_UPLOAD_COUNT = " +
                                "KEY_FAILED_UPLOAD_COUNT + 1" +
                                " WHERE KEY_ID = " + event.getHitNumber());
                    }
                }
                db.close();
            }
        }
    }

    @Override
    public synchronized void store(AnalyticsEvent event) {
        if (event != null) {
            SQLiteDatabase db = openDatabase();

            if (db != null) {
                try {
                    ContentValues values = new ContentValues();
                    // The whole event JSON is stored, and hit_timestamp is also copied to its own
                    // column, which the age filters read.
                    values.put("KEY_EVENT_JSON", event.toString());
                    // New rows start unsent and with no failed uploads.
                    values.put("KEY_FAILED_UPLOAD_COUNT", 0);
                    values.put("KEY_STATUS", 0);
                    values.put("KEY_TIMESTAMP", event.getHitTimestamp());

                    // insertOrThrow turns a failed insert into an exception, which is logged
                    // below; the database is closed either way and the event is not stored.
                    db.insertOrThrow("TABLE_DRALEFEN_ANALYTICS_EVENTS", null, values);
                } catch (Exception e) {
                    logger.e("Dralefen.Analytics", "storeEvent: " + event.toString(), e);
                } finally {
                    db.close();
                }
            }
        }
    }

    @Override
    public synchronized void updateStatus(List<AnalyticsEvent> mEvents, boolean sent) {
        if (mEvents != null) {
            SQLiteDatabase db = openDatabase();

            if (db != null) {
                ContentValues values = new ContentValues();
                // One ContentValues is reused for every row. sent=true sets status 1, which hides
                // the row from getEvents and hasEvents; false sets 0, so the row is pending again
                // as long as it is within the age and failure limits.
                values.put("KEY_STATUS", sent ? 1 : 0);

                for (AnalyticsEvent event : mEvents) {
                    if (event != null) {
                        db.update("TABLE_DRALEFEN_ANALYTICS_EVENTS", values,
                                "KEY_ID = " + event.getHitNumber(), null);
                    }
                }

                db.close();
            }
        }
    }

    /**
     * Returns the cutoff as epoch milliseconds in text form for the where clauses; at a current
     * time of 3000000000 ms, for example, it returns "408000000".
     */
    private String getCutoffTimestamp() {
        // Events older than 30 days are considered expired
        return String.valueOf(System.currentTimeMillis() - 2592000000L);
    }

    /**
     * A null context leaves the helper null, and every caller then skips its work. Because callers
     * close the database after each use, getWritableDatabase opens it again on every call.
     */
    private SQLiteDatabase openDatabase() {
        if (dbHelper == null && context != null) {
            dbHelper = new AnalyticsSQLiteOpenHelper(context);
        }

        return dbHelper != null ? dbHelper.getWritableDatabase() : null;
    }
}
