/*
 * Keeps an in-process registry of receivers and their IntentFilters, and delivers intents to them
 * either in registration order or, for ordered sends, by filter priority with an early stop.
 * Registration fills two maps under one lock: one maps each receiver to its filters and the other
 * maps each action to its entries. A send matches the intent against the entries for its action,
 * queues a PendingBroadcast and posts a single message to a main-looper handler that drains the
 * queue; sendBroadcastSync drains it on the calling thread instead. Receivers are called outside
 * the lock, so they may register, unregister or send while handling an intent.
 */
package com.welsavel.sdk.utility.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welsavel.sdk.WelsavelSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 *
 * This class is the same as the LocalBroadcastManager, except that it will give you the ability
 * to prioritize your receivers.
 *
 * Pending broadcasts are delivered by a {@link Handler} on the main looper. An ordered broadcast
 * reaches receivers from the highest filter priority down and stops at the first receiver that
 * consumes it.
 */
public class OrderedLocalBroadcastManager {

    /**
     * Guards the lazy creation of the singleton across threads.
     */
    private static final Object instanceLock = new Object();

    private static OrderedLocalBroadcastManager instance;

    public static OrderedLocalBroadcastManager getInstance(final Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                // Only the application context is kept, so the singleton does not hold on to a
                // shorter-lived context passed by the first caller.
                instance = new OrderedLocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private final Handler handler;

    private final Context context;

    /**
     * Besides mapping receivers to filters, this map is the lock for all mutable state here,
     * including actionReceivers, pendingBroadcasts and the matched flags.
     */
    private final HashMap<OrderedLocalBroadcastReceiver, ArrayList<IntentFilter>> receiverFilters = new HashMap<OrderedLocalBroadcastReceiver, ArrayList<IntentFilter>>();

    /**
     * Holds one ReceiverEntry per registerReceiver call; an entry is shared by the lists of all
     * actions of its filter.
     */
    private final HashMap<String, ArrayList<ReceiverEntry>> actionReceivers = new HashMap<String, ArrayList<ReceiverEntry>>();

    /**
     * Queue of matched broadcasts; it is filled under the lock and emptied by
     * drainPendingBroadcasts.
     */
    private final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<PendingBroadcast>();

    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    private OrderedLocalBroadcastManager(Context context) {
        this.context = context;
        // Binding the handler to the main looper makes asynchronous deliveries run on the main
        // thread, whichever thread sent them.
        handler = new ManagerHandler(context.getMainLooper(), this);
    }

    /**
     * Register a receiver for the actions of the given filter.
     *
     * @param receiver The receiver to handle the broadcast.
     * @param filter   Selects the Intent broadcasts to be received.
     * @see #unregisterReceiver
     */
    public void registerReceiver(final OrderedLocalBroadcastReceiver receiver, final IntentFilter filter) {
        synchronized (receiverFilters) {
            // Each call adds a new entry, so registering the same receiver with two filters yields
            // two entries; a filter with no actions is recorded but can never match.
            final ReceiverEntry receiverEntry = new ReceiverEntry(filter, receiver);
            ArrayList<IntentFilter> filters = receiverFilters.get(receiver);
            if (filters == null) {
                filters = new ArrayList<IntentFilter>(1);
                receiverFilters.put(receiver, filters);
            }
            filters.add(filter);
            for (int i = 0; i < filter.countActions(); i++) {
                final String action = filter.getAction(i);
                ArrayList<ReceiverEntry> entries = actionReceivers.get(action);
                if (entries == null) {
                    entries = new ArrayList<ReceiverEntry>(1);
                    actionReceivers.put(action, entries);
                }
                entries.add(receiverEntry);
            }
        }
    }

    /**
     * Unregister a previously registered BroadcastReceiver.  <em>All</em>
     * filters that have been registered for this BroadcastReceiver will be
     * removed.
     *
     * @param receiver The BroadcastReceiver to unregister.
     * @see #registerReceiver
     */
    public void unregisterReceiver(final OrderedLocalBroadcastReceiver receiver) {
        synchronized (receiverFilters) {
            final ArrayList<IntentFilter> filters = receiverFilters.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                final IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    final String action = filter.getAction(j);
                    final ArrayList<ReceiverEntry> receivers = actionReceivers.get(action);
                    if (receivers != null) {
                        // Removes every entry of this receiver; k-- keeps the index on the element
                        // that shifted down. For example, in [r, r, x], removing index 0 moves k
                        // back so the second r is checked next.
                        for (int k = 0; k < receivers.size(); k++) {
                            if (receivers.get(k).receiver == receiver) {
                                receivers.remove(k);
                                k--;
                            }
                        }
                        // Empty lists are dropped so that a later lookup for that action returns
                        // null.
                        if (receivers.size() <= 0) {
                            actionReceivers.remove(action);
                        }
                    }
                }
            }
        }
    }

    private boolean enqueueMatchingBroadcast(final Intent intent, final boolean ordered) {
        boolean match = false;
        synchronized (receiverFilters) {
            final String action = intent.getAction();
            // Gathers the intent fields that IntentFilter.match needs, resolving the MIME type
            // through the content resolver if the intent does not carry one.
            final String type = intent.resolveTypeIfNeeded(context.getContentResolver());
            final Uri data = intent.getData();
            final String scheme = intent.getScheme();
            final Set<String> categories = intent.getCategories();
            final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                WelsavelSdk.getLogger().v(
                        "OrderedLBM", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
            }

            // Only entries registered under the intent's exact action are considered at all.
            final ArrayList<ReceiverEntry> entries = actionReceivers.get(intent.getAction());
            if (entries != null) {

                if (debug) {
                    WelsavelSdk.getLogger().v("OrderedLBM", "Action list: " + entries);
                }

                ArrayList<ReceiverEntry> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    final ReceiverEntry entry = entries.get(i);
                    if (debug) {
                        WelsavelSdk.getLogger().v("OrderedLBM", "Matching against filter " + entry.filter);
                    }

                    // Skips an entry already taken for this send, for example when a filter lists
                    // the same action twice and so appears twice in the list.
                    if (entry.matched) {
                        if (debug) {
                            WelsavelSdk.getLogger().v("OrderedLBM", "  Filter's target already added");
                        }
                        continue;
                    }

                    // A non-negative result means the filter matches; the negative values are the
                    // NO_MATCH codes decoded below for the debug log.
                    final int filterMatch = entry.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                    if (filterMatch >= 0) {
                        if (debug) {
                            WelsavelSdk.getLogger().v(
                                    "OrderedLBM", "  Filter matched!  match=0x" + Integer.toHexString(filterMatch));
                        }
                        if (receivers == null) {
                            receivers = new ArrayList<ReceiverEntry>();
                        }
                        receivers.add(entry);
                        entry.matched = true;
                    } else {
                        if (debug) {
                            String reason = "";
                            switch (filterMatch) {
                                case IntentFilter.NO_MATCH_ACTION:
                                    reason = "action";
                                    break;
                                case IntentFilter.NO_MATCH_CATEGORY:
                                    reason = "category";
                                    break;
                                case IntentFilter.NO_MATCH_DATA:
                                    reason = "data";
                                    break;
                                case IntentFilter.NO_MATCH_TYPE:
                                    reason = "type";
                                    break;
                                default:
                                    reason = "unknown reason";
                                    break;
                            }
                            WelsavelSdk.getLogger().v("OrderedLBM", "  Filter did not match: " + reason);
                        }
                    }
                }

                if (receivers != null) {
                    // The flags are cleared at once so that the next send starts fresh; this
                    // relies on the lock, since the entries are shared between sends.
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).matched = false;
                    }
                    pendingBroadcasts.add(new PendingBroadcast(intent, receivers, ordered));
                    match = true;
                    // One message drains the whole queue, so several sends made before it runs are
                    // delivered together.
                    if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                        handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
                    }
                }
            }
        }
        return match;
    }

    /**
     * Broadcast the given intent to all interested BroadcastReceivers.  This
     * call is asynchronous; it returns immediately, and you will continue
     * executing while the receivers are run.
     *
     * @param intent The Intent to broadcast; all receivers matching this
     *               Intent will receive the broadcast.
     * @see #registerReceiver
     */
    public boolean sendBroadcast(final Intent intent) {
        return enqueueMatchingBroadcast(intent, false);
    }

    /**
     * Broadcast the given intent to all interested BroadcastReceivers.  This
     * call is asynchronous; it returns immediately, and you will continue
     * executing while the receivers are run.
     *
     * @param intent The Intent to broadcast; all receivers matching this
     *               Intent will receive the broadcast.
     * @see #registerReceiver
     */
    public boolean sendOrderedBroadcast(final Intent intent) {
        return enqueueMatchingBroadcast(intent, true);
    }

    /**
     * This call will execute the broadcast synchronously.
     */
    public void sendBroadcastSync(final Intent intent) {
        // Returns at once when nothing matched; otherwise it empties the whole queue on this
        // thread, including broadcasts queued by earlier sends, and the posted handler message
        // later finds the queue empty.
        final boolean hasPending = sendBroadcast(intent);
        if (hasPending) {
            drainPendingBroadcasts();
        }
    }

    private void drainPendingBroadcasts() {
        // Repeats until the queue stays empty, because receivers may queue new broadcasts while
        // they are being called.
        while (true) {
            final int N;
            final PendingBroadcast[] broadcasts;
            synchronized (receiverFilters) {
                N = pendingBroadcasts.size();
                if (N <= 0) {
                    break;
                }
                broadcasts = new PendingBroadcast[N];
                pendingBroadcasts.toArray(broadcasts);
                // The queue is copied and cleared under the lock, and the receivers are called
                // outside it so that they cannot deadlock against registration or sending.
                pendingBroadcasts.clear();
            }
            for (int i = 0; i < broadcasts.length; i++) {
                final PendingBroadcast broadcast = broadcasts[i];
                if (broadcast.ordered) {
                    final ReceiverEntry[] receivers = new ReceiverEntry[broadcast.receivers.size()];
                    broadcast.receivers.toArray(receivers);
                    // Sorts by ascending priority and then walks from the end, so the highest
                    // priority goes first: priorities 0, 5 and 10 are called in the order 10, 5,
                    // 0. The sort is stable, so among equal priorities the later-registered entry
                    // is called first.
                    Arrays.sort(receivers, new PriorityComparator());
                    for (int j = receivers.length; j > 0; j--) {
                        final ReceiverEntry entry = receivers[j - 1];
                        final OrderedLocalBroadcastReceiver receiver = entry.receiver;
                        receiver.onReceive(context, broadcast.intent);
                        // Checked after each call; once a receiver reports the broadcast as
                        // consumed, no lower-priority receiver is called.
                        if (receiver.isBroadcastConsumed()) {
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < broadcast.receivers.size(); j++) {
                        final ReceiverEntry entry = broadcast.receivers.get(j);
                        final OrderedLocalBroadcastReceiver receiver = entry.receiver;
                        receiver.onReceive(context, broadcast.intent);
                    }
                }
            }
        }
    }

    static class ReceiverEntry {

        /**
         * A temporary flag, set and cleared within a single enqueueMatchingBroadcast call under
         * the lock.
         */
        boolean matched;
        final IntentFilter filter;
        final OrderedLocalBroadcastReceiver receiver;

        ReceiverEntry(final IntentFilter filter, final OrderedLocalBroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            builder.append("}");
            return builder.toString();
        }
    }

    static class PendingBroadcast {

        final Intent intent;
        final ArrayList<ReceiverEntry> receivers;
        final boolean ordered;

        PendingBroadcast(final Intent intent, final ArrayList<ReceiverEntry> receivers, final boolean ordered) {
            this.intent = intent;
            this.receivers = receivers;
            this.ordered = ordered;
        }
    }

    static class ManagerHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep the manager alive; if it has been
         * collected, the message is ignored.
         */
        final WeakReference<OrderedLocalBroadcastManager> managerRef;

        ManagerHandler(final Looper mainLooper, final OrderedLocalBroadcastManager manager) {
            super(mainLooper);
            managerRef = new WeakReference<OrderedLocalBroadcastManager>(manager);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_EXEC_PENDING_BROADCASTS:
                    final OrderedLocalBroadcastManager localBroadcastManager = managerRef.get();
                    if (localBroadcastManager != null) {
                        localBroadcastManager.drainPendingBroadcasts();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    static class PriorityComparator implements Comparator<ReceiverEntry> {

        private PriorityComparator() {
        }

        @Override
        public int compare(final ReceiverEntry receiverEntry1, final ReceiverEntry receiverEntry2) {
            return comparePriority(receiverEntry1, receiverEntry2);
        }

        public int comparePriority(final ReceiverEntry receiverEntry1, final ReceiverEntry receiverEntry2) {
            // Orders by ascending filter priority: for 10 and 5 the result is 5, so the priority-5
            // entry sorts first.
            return receiverEntry1.filter.getPriority() - receiverEntry2.filter.getPriority();
        }
    }
}
