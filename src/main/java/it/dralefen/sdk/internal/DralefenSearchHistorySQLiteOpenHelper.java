/*
 * Creates and opens the search history database, turning on foreign keys for each connection and
 * building the schema on first creation. The searches table holds one row per search keyed by a
 * unique guid. blobs, files, search_results and search_errors point at it with ON DELETE CASCADE,
 * so deleting a search removes its dependent rows. onUpgrade rejects any version change instead of
 * migrating.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

class DralefenSearchHistorySQLiteOpenHelper extends SQLiteOpenHelper {

    DralefenSearchHistorySQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Runs for every connection before onCreate or onUpgrade. SQLite leaves foreign keys off
        // by default, and without them the cascading deletes the manager relies on would not
        // happen.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters: searches comes before the tables that refer to it, and files and blobs
        // exist before the two ALTER statements add columns that refer to them.
        db.execSQL(CREATE_META_TABLE);
        db.execSQL(CREATE_SEARCHES_TABLE);
        db.execSQL(CREATE_BLOBS_TABLE);
        db.execSQL(CREATE_FILES_TABLE);
        db.execSQL(CREATE_SEARCH_RESULTS_TABLE);
        db.execSQL(CREATE_SEARCH_ERRORS_TABLE);
        db.execSQL(IDX_SEARCHES_REQUEST_TIMESTAMP);
        db.execSQL(IDX_SEARCHES_SESSION_IDENTIFIER);
        // Applied by ALTER even on a fresh database, so these two columns come last in searches.
        db.execSQL(ALTER_SEARCHES_ADD_REQUEST_IMAGE);
        db.execSQL(ALTER_SEARCHES_ADD_REQUEST_IMAGE_THUMBNAIL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change makes getWritableDatabase throw DralefenError instead of returning a
        // database. Raising the version therefore locks out an existing history file.
        if (oldVersion != newVersion) {
            // Schema migrations are not supported.
            throw new DralefenError(DralefenErrorType.STORAGE, "Search history storage upgrade required.");
        }
    }

    private static final String CREATE_META_TABLE = "CREATE TABLE IF NOT EXISTS meta ( " +
            "version INTEGER PRIMARY KEY)";

    /**
     * Because guid is UNIQUE, the manager deletes any row with the same guid before inserting.
     * request_timestamp holds epoch milliseconds and is the sort key for reads.
     */
    private static final String CREATE_SEARCHES_TABLE = "CREATE TABLE IF NOT EXISTS searches ( " +
            "id INTEGER PRIMARY KEY, " +
            "guid TEXT NOT NULL UNIQUE, " +
            "session_identifier TEXT NOT NULL, " +
            "request_image_url TEXT, " +
            "request_anchor_x REAL, " +
            "request_anchor_y REAL, " +
            "request_language_code TEXT, " +
            "request_country_code TEXT, " +
            "request_workflow_options TEXT, " +
            "request_demo_mode INTEGER NOT NULL DEFAULT 0, " +
            "request_timestamp REAL NOT NULL, " +
            "response_job_identifier INTEGER, " +
            "response_tags INTEGER)";

    /**
     * Holds the JSON text of each result's item array; search_results.items refers to a row here.
     */
    private static final String CREATE_BLOBS_TABLE = "CREATE TABLE IF NOT EXISTS blobs ( " +
            "id INTEGER PRIMARY KEY, " +
            "search INTEGER NOT NULL, " +
            "data BLOB NOT NULL, " +
            "FOREIGN KEY (search) REFERENCES searches(id) ON DELETE CASCADE)";

    private static final String CREATE_FILES_TABLE = "CREATE TABLE IF NOT EXISTS files ( " +
            "id INTEGER PRIMARY KEY, " +
            "search INTEGER NOT NULL, " +
            "path TEXT NOT NULL, " +
            "FOREIGN KEY (search) REFERENCES searches(id) ON DELETE CASCADE)";

    /**
     * Each row refers to its search and to the blob holding its items, and removing either one
     * removes the row.
     */
    private static final String CREATE_SEARCH_RESULTS_TABLE = "CREATE TABLE IF NOT EXISTS search_results ( " +
            "id INTEGER PRIMARY KEY, " +
            "search INTEGER NOT NULL, " +
            "type TEXT NOT NULL, " +
            "dataset_identifier TEXT NOT NULL, " +
            "items INTEGER, " +
            "FOREIGN KEY(search) REFERENCES searches(id) ON DELETE CASCADE, " +
            "FOREIGN KEY(items) REFERENCES blobs(id) ON DELETE CASCADE)";

    /**
     * Rows are removed with their search. The manager writes a fixed domain and reads back only
     * code and message.
     */
    private static final String CREATE_SEARCH_ERRORS_TABLE = "CREATE TABLE IF NOT EXISTS search_errors ( " +
            "id INTEGER PRIMARY KEY, " +
            "search TEXT NOT NULL, " +
            "code INTEGER NOT NULL, " +
            "domain TEXT NOT NULL, " +
            "message TEXT, " +
            "FOREIGN KEY(search) REFERENCES searches(id) ON DELETE CASCADE)";

    private static final String IDX_SEARCHES_REQUEST_TIMESTAMP = "CREATE INDEX IF NOT EXISTS idx_searches_request_timestamp " +
            "ON searches ( " +
            "request_timestamp DESC)";

    private static final String IDX_SEARCHES_SESSION_IDENTIFIER = "CREATE INDEX IF NOT EXISTS idx_searches_session_identifier " +
            "ON searches ( " +
            "request_timestamp DESC)";

    /**
     * Adds a column referencing the stored request image file.
     */
    private static final String ALTER_SEARCHES_ADD_REQUEST_IMAGE =
            "ALTER TABLE searches " +
                    "ADD COLUMN request_image INTEGER " +
                    "REFERENCES files(id) ON DELETE CASCADE;";

    /**
     * Nullable column referring to blobs; deleting the referenced blob deletes the search row.
     */
    private static final String ALTER_SEARCHES_ADD_REQUEST_IMAGE_THUMBNAIL =
            "ALTER TABLE searches " +
                    "ADD COLUMN request_image_thumbnail INTEGER " +
                    "REFERENCES blobs(id) ON DELETE CASCADE;";

}
