/*
 * Converts between epoch milliseconds, Date objects and text in a fixed millisecond pattern with
 * no time zone part, so formatting and parsing both use the device's default zone. Each method
 * builds its own SimpleDateFormat rather than sharing one.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public Date getDate(long timestampMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampMs);
        return calendar.getTime();
    }

    /**
     * Returns null for null, empty or unparseable input instead of throwing.
     */
    public Date getDate(String formattedDateString) {
        final Date date;
        try {
            if (!TextUtils.isEmpty(formattedDateString)) {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                date = sdf.parse(formattedDateString);
            } else {
                date = null;
            }
        } catch (ParseException e) {
            return null;
        }
        return date;
    }

    public String getFormattedDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // Formats the current moment.
        return sdf.format(Calendar.getInstance().getTime());
    }

    public String getFormattedDateString(Date date) {
        final String dateString;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            dateString = sdf.format(date);
        } else {
            dateString = null;
        }
        return dateString;
    }

    public String getFormattedDateString(long timestampMs) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(getDate(timestampMs));
    }

    /**
     * Falls back to 0 for any string getDate cannot parse, so a missing value reads as the epoch
     * rather than as an error.
     */
    public long getTimestampMs(String formattedDateString) {
        long timestampMs = 0;
        Date date = getDate(formattedDateString);
        if (date != null) {
            timestampMs = date.getTime();
        }
        return timestampMs;
    }

    public boolean isSameDay(long timestampMs1, long timestampMs2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestampMs1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestampMs2);

        // Two instants count as the same day when year and day-of-year match in the default zone,
        // so 23:59 and 00:01 of the following local day differ even though they are two minutes
        // apart.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isSameDay(String formattedDateString1, String formattedDateString2) {
        // Because unparseable strings both become 0, two bad or empty strings compare as the same
        // day.
        return isSameDay(getTimestampMs(formattedDateString1), getTimestampMs(formattedDateString2));
    }

}
