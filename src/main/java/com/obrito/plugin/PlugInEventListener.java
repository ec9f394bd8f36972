package com.obrito.plugin;

/**
 * Listeners must implement this PlugInEventListener interface and register using
 * {@link ScriptManager#addEventListener(PlugInEventListener)}
 */
@SuppressWarnings("WeakerAccess")
public interface PlugInEventListener {
    /**
     * Lists available event types that can be dispatched in the plugin
     */
    enum PlugInEvent {
        /**
         * Occurs when plugin is ready to interact with SDK
         */
        INITIALIZE,
        /**
         * Occurs when banners have been updated
         */
        BANNERS,
        /**
         * Occurs when user login status changed
         */
        LOGIN_UPDATED,
        /**
         * Occurs when user has logged out
         */
        LOG_OUT,
        /**
         * Occurs when user has refreshed account summary
         */
        ACCOUNT_INFO,
        /**
         * Occurs when user has reviewed transaction list
         */
        TRANSACTION_HISTORY,
        /**
         * Payment event
         */
        PAYMENT,
        /**
         * Occurs when user has visited rewards screen
         */
        REWARDS,
        /**
         * Occurs when user has reviewed an offer
         */
        OFFERS,
        /**
         * Occurs when plugin environment has changed
         */
        NEW_ENVIRONMENT,
        /**
         * Occurs when prefill data has been applied
         */
        NEW_APPLY_DATA,
        /**
         * Occurs when session timer has terminated session
         */
        SESSION_TIMED_OUT
    }

    /**
     * Notifies listener of a particular event
     * @param event Type of event that occurred
     */
    void onEvent(PlugInEvent event);
}
