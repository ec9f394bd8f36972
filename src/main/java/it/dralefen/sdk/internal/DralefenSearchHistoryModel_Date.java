/*
 * Date header entry of the history list, with view type 2.
 */
package it.dralefen.sdk.internal;

import java.text.SimpleDateFormat;
import java.util.Date;

class DralefenSearchHistoryModel_Date extends DralefenSearchHistoryModel_Base {

    private final Date date;

    DralefenSearchHistoryModel_Date(Date date) {
        this.date = date;
    }

    String formatDate() {
        // Uses the full month name, a two-digit day and a four-digit year in the default locale,
        // with a new formatter on each call.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        return sdf.format(date);
    }

    @Override int getViewType() {
        return 2;
    }

}
