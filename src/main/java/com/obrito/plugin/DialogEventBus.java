package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.welsavel.sdk.utility.UiThreadUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple dialog event bus that notifies registered listeners of dialog events on the UI thread.
 * Only one listener per class is kept.
 */

public class DialogEventBus {

    public enum DialogResult {
        DIALOG_CANCEL, DIALOG_SUCCESS,
    }

    /**
     * Because this is Serializable, every field of an implementation must be serializable as well.
     */
    public interface DialogFactory
        extends Serializable {
        /**
         * Must return a dialog, never null.
         */
        @NonNull
        Dialog create(Context context);
    }

    public interface DialogEventListener {
        void onEvent(Object dialogId, Object event[]);
    }

    /**
     * Weak references keep the bus from holding listeners alive. Entries that were garbage
     * collected are dropped whenever the list is walked.
     */
    private static final List<WeakReference<DialogEventListener>> listeners = new ArrayList<>();

    public static void notifyListeners(Object dialogId, Object event) {
        // A single event is delivered as a one-element array.
        notifyListeners(dialogId, new Object[]{event});
    }

    /**
     * Delivery is posted, so listeners run after this returns and the lock is released. A posted
     * runnable holds the listener strongly, so a listener removed in the meantime still gets that
     * event.
     */
    public static void notifyListeners(Object dialogId, Object[] events) {
        synchronized (listeners) {
            Iterator<WeakReference<DialogEventListener>> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                final DialogEventListener listener = iterator.next().get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }

                //each listener is notified on the UI thread after a short delay
                UiThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(dialogId, events);
                    }
                }, 10L);
            }
        }
    }

    /**
     * Add a listener.
     *
     * @param listener
     */
    public static void addListener(DialogEventListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<DialogEventListener>> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                final DialogEventListener other = iterator.next().get();
                //garbage collected
                if (other == null) {
                    iterator.remove();
                } else if (other.getClass() == listener.getClass()) { //remove any reference to the same class; only one
                    iterator.remove();
                }
            }

            // The new listener goes last, so it is notified after the others.
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Remove a listener.
     *
     * @param listener
     */
    public static void removeListener(DialogEventListener listener) {

        // This removes this instance and every other listener of its class. Since addListener
        // keeps one per class, at most one live entry matches.
        synchronized (listeners) {
            Iterator<WeakReference<DialogEventListener>> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                final DialogEventListener other = iterator.next().get();

                //garbage collected
                if (other == null) {
                    iterator.remove();
                } else if (other == listener) {//instance match
                    iterator.remove();
                } //remove outdated instances of the same class
                else if (other.getClass() == listener.getClass()) {
                    iterator.remove();
                }
            }
        }

    }
}
