package it.dralefen.sdk.internal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The current time in UTC as ISO 8601 text with milliseconds, e.g. 2019-05-01T12:00:00.000Z.
     */
    public static String getIso8601UtcStringForNow() {
        return iso8601UtcFormat().format(new Date());
    }

    /**
     * The time in milliseconds since the epoch of ISO 8601 text as getIso8601UtcStringForNow writes it.
     */
    public static long getTimeFromIso8601UtcString(String iso8601) throws ParseException {
        return iso8601UtcFormat().parse(iso8601).getTime();
    }

    private static SimpleDateFormat iso8601UtcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
