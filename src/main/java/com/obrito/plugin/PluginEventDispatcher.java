/*
 * Delivers plugin notifications to two kinds of receivers: a set of config listeners held
 * strongly, and a list of event handlers held only through weak references. Every callback is
 * posted to the UI thread through UiThreadUtil, so the dispatch methods can be called from other
 * threads. Config callbacks iterate a copy of the set taken under its lock, so a listener may add
 * or remove listeners while being called. registerHandler keeps at most one handler per concrete
 * class.
 */
package com.obrito.plugin;

import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PluginEventDispatcher {

    /**
     * Weak references let a registered handler be garbage-collected without an unregister call;
     * cleared entries are pruned only in registerHandler.
     */
    private final List<WeakReference<PlugInEventListener>> handlers = new ArrayList<>();
    /**
     * Membership follows the listeners' equals and hashCode, so adding an equal listener twice
     * leaves one entry.
     */
    private final Set<SynchronyPlugIn.ConfigListener> listeners  = new HashSet<SynchronyPlugIn.ConfigListener>();

    /** Adds a config listener and returns true, if it wasn't already in the set. */
    boolean addConfigListener(SynchronyPlugIn.ConfigListener listener){
        synchronized (listeners) {
            return this.listeners.add(listener);
        }
    }

    /** Removes a config listener and returns true, if it was in the set. */
    boolean removeConfigListener(SynchronyPlugIn.ConfigListener listener) {
        synchronized (listeners) {
            return this.listeners.remove(listener);
        }
    }

    /** Returns a copy of the config listeners, taken under the set's lock. */
    private List<SynchronyPlugIn.ConfigListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    void dispatchMessage(String message){
        // Any other message is ignored; the match ignores case, so "configupdated" also triggers
        // the callback.
        if("ConfigUpdated".equalsIgnoreCase(message)) {
            UiThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (SynchronyPlugIn.ConfigListener l : snapshotListeners())
                            l.onConfigUpdated();
                    }
                }
            });
        }
    }

    void notifyPluginInitialized(final boolean success){
        // Posted with a delay argument of 5 instead of immediately, unlike the config and login
        // callbacks.
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listeners!=null && !listeners.isEmpty()) {
                    for (SynchronyPlugIn.ConfigListener l : snapshotListeners())
                        l.onPluginInitializeComplete(success);
                }
            }
        }, 5);
    }

    void notifyLoginStatusChanged(final boolean isUserLoggedIn){
        // The analytics event is recorded on the calling thread before the listener callback is
        // queued.
        if (isUserLoggedIn) {
            Analytics2.track("Local API", "Login State Callback", "Updated Login State", "Logged In");
        } else {
            Analytics2.track("Local API", "Login State Callback", "Updated Login State", "Logged Out");
        }

        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {

                if(listeners!=null && !listeners.isEmpty()) {
                    for (SynchronyPlugIn.ConfigListener l : snapshotListeners())
                        l.onLogInStatusChanged(isUserLoggedIn);
                }
            }
        });
    }

    void dispatchEvent(final PlugInEventListener.PlugInEvent event){
        synchronized(handlers) {
            for (WeakReference<PlugInEventListener> ref : handlers) {
                // A handler that has been collected is skipped, but its empty reference stays in
                // the list.
                final PlugInEventListener handler = ref.get();

                if (handler == null)
                    continue;

                // Each live handler gets its own posted runnable, which holds a strong reference
                // to it until the call runs.
                UiThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.onEvent(event);
                    }
                }, 5);
            }

        }
    }

    void registerHandler(PlugInEventListener handler) {
        synchronized(handlers) {

            // Prevent multiple handlers of the same class from registering
            Iterator<WeakReference<PlugInEventListener>> itr = handlers.iterator();
            while(itr.hasNext()) {
                WeakReference<PlugInEventListener> ref = itr.next();
                PlugInEventListener h = ref.get();
                if(h==null) {
                    itr.remove();
                    continue;
                }

                // Compares exact runtime classes, so a subclass instance does not replace its
                // parent's handler, and registering the same instance again drops the old entry.
                // Example: with handlers of classes A and B registered, registering a new A leaves
                // B followed by the new A.
                if(h.getClass() == handler.getClass()) {
                    itr.remove();
                }
            }
            // The new handler goes at the end of the list, so its event callback is posted after
            // those of the handlers already kept.
            handlers.add(new WeakReference<>(handler));
        }
    }
}
