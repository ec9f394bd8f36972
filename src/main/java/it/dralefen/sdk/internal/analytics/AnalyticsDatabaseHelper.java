/*
 * Creates and versions the SQLite database that holds queued analytics events: onCreate builds the
 * single events table, and onUpgrade drops and rebuilds it when the stored version differs from 1.
 */
package it.dralefen.sdk.internal.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*package*/ class AnalyticsDatabaseHelper extends SQLiteOpenHelper {

    AnalyticsDatabaseHelper(Context context) {
        super(context, "DRALEFEN_ANALYTICS_DATABASE", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlCreateStatement = "CREATE TABLE TABLE_DRALEFEN_ANALYTICS_EVENTS("
                + "KEY_ID INTEGER PRIMARY KEY,"
                + "KEY_EVENT_JSON TEXT,"
                + "KEY_FAILED_UPLOAD_COUNT INTEGER,"
                + "KEY_STATUS INTEGER, "
                + "KEY_TIMESTAMP TEXT)";

        db.execSQL(sqlCreateStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is older than the
        // requested one, so this condition holds whenever the framework calls it.
        if (oldVersion != newVersion) {
            // stored events are discarded; the table is recreated from scratch
            db.execSQL("DROP TABLE IF EXISTS TABLE_DRALEFEN_ANALYTICS_EVENTS");
            onCreate(db);
        }
    }
}
