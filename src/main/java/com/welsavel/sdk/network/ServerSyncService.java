package com.welsavel.sdk.network;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle discrepency between device time and server time.
 */
public class ServerSyncService {
    private static final String TAG = ServerSyncService.class.getSimpleName();
    /**
     * Locale.US makes day and month names parse the same whatever the device locale. The format is
     * only used inside synchronized blocks.
     */
    private final SimpleDateFormat timeHeaderFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    /**
     * The allowed skew is in seconds; the default 300 is five minutes.
     */
    private long timeDelta = 300;
    /**
     * This stays true until a parsable date header says otherwise.
     */
    private boolean isTimeCorrect = true;

    public void updateDelta(long seconds) {
        synchronized (this) {
            timeDelta = seconds;
        }
    }

    /**
     * Parses header, get date from date server header.
     *
     * @param dateHeader  header with date information.
     */
    public void updateTime(String dateHeader) {
        if (TextUtils.isEmpty(dateHeader)) {
            return;
        }
        synchronized (this) {
            // process header
            try {
                Date serverTime = timeHeaderFormat.parse(dateHeader);
                Date deviceTime = new Date();

                // compare server time against the device time, in seconds
                long diff = TimeUnit.MILLISECONDS.toSeconds(serverTime.getTime() - deviceTime.getTime());
                // For example, a server clock 400 s ahead with a delta of 300 sets this to false.
                isTimeCorrect = Math.abs(diff) <= timeDelta;
            } catch (ParseException e) {
                // An unparsable header leaves the previous result in place.
                WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Checks if the device is "close enough" to the server.
     *
     * @return true, if it's "close enough" to server, false otherwise
     */
    public boolean isTimeCorrect() {
        synchronized (this) {
            return isTimeCorrect;
        }
    }
}
