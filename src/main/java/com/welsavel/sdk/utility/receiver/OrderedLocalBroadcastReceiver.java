package com.welsavel.sdk.utility.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * A receiver for {@link OrderedLocalBroadcastManager}. When it consumes an ordered broadcast,
 * receivers of lower priority do not get it.
 */
public abstract class OrderedLocalBroadcastReceiver {
    private boolean broadcastConsumed;

    public abstract void onReceive(Context context, Intent intent);

    /**
     * Called from onReceive to keep the broadcast from the receivers after this one.
     */
    protected void consumeBroadcast() {
        broadcastConsumed = true;
    }

    /**
     * The manager asks once after each ordered delivery; answering clears the mark for the next
     * broadcast.
     */
    public boolean isBroadcastConsumed() {
        boolean consumed = broadcastConsumed;
        broadcastConsumed = false;
        return consumed;
    }
}
