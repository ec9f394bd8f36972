package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;

import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;

import java.util.List;
import java.util.Map;

/**
 * The host app's entry to the plug-in: starts it, registers listeners and callbacks, and asks for
 * account and offer data. The plug-in's screens are shown by {@link SynchronyPlugInFragment}.
 */
public final class SynchronyPlugIn {

    /**
     * Told when the config is updated, when the user logs in or out, and when initialization ends.
     */
    public interface ConfigListener {
        void onConfigUpdated();

        void onLogInStatusChanged(boolean loggedIn);

        void onPluginInitializeComplete(boolean success);
    }

    public interface AccountCallback {
        void onSuccess(Account account);

        void onFailure(Exception exception);
    }

    public interface SnapshotCallback {
        void onSuccess(List<Account> accounts);

        void onFailure(Exception exception);
    }

    public interface OffersCallback {
        void onSuccess(List<Offer> offers, Map<Long, Store> stores);

        void onFailure(Exception exception);
    }

    public interface DigitalCardCallback {
    }

    private SynchronyPlugIn() {
    }

    /**
     * Starts the plug-in for one client environment: builds the SDK and fetches the config in the
     * background. A call with the same key, host and environment does nothing.
     *
     * @param pushSenderId sender id for push tokens; empty for none
     */
    public static void start(Context context, int environmentId, String clientName, String clientKey, String hostName,
                             String pushSenderId) {
        ScriptManager.sharedInstance().start(context, environmentId, clientName, clientKey, hostName, pushSenderId);
    }

    /**
     * Demo mode: with true, set before the plug-in starts, it sends no tracking and uses a fixed
     * config and fixed assets.
     */
    public static void setConfigured(boolean configured) {
        ScriptManager.setConfigured(configured);
    }

    public static boolean addConfigListener(ConfigListener listener) {
        return ScriptManager.sharedInstance().addConfigListener(listener);
    }

    public static boolean removeConfigListener(ConfigListener listener) {
        return ScriptManager.sharedInstance().removeConfigListener(listener);
    }

    /** Apply form values and a pre-approved offer, which opens the quick-screen flow. */
    public static void setPreFillData(ApplyPreFillData data) {
        ScriptManager.sharedInstance().setPreFillData(data);
    }

    public static void fetchAccount(AccountCallback callback, boolean useCache) {
        ScriptManager.sharedInstance().getAuthManager().fetchAccount(callback, useCache);
    }

    public static void fetchSnapshots(SnapshotCallback callback, boolean useCache) {
        ScriptManager.sharedInstance().getAuthManager().fetchSnapshots(callback, useCache);
    }

    public static void getOffers(OffersCallback callback, boolean continueLastLoad) {
        ScriptManager.sharedInstance().getOffersManager().getOffers(callback, continueLastLoad);
    }

    /** Told of each apply decision and of the apply screens being closed. */
    public static void addApprovalCallback(SypiApprovalData.Callback callback) {
        ApplyManager.addCallback(callback);
    }

    public static void registerDigitalCardCallback(DigitalCardCallback callback) {
        DigitalCardService.registerCallback(callback);
    }

    /**
     * @return true if the intent carried a push message, which then opens its link
     */
    public static boolean handlePushIntent(Intent intent) {
        return ScriptManager.sharedInstance().handlePushIntent(intent);
    }

    public static void logOut() {
        ScriptManager.sharedInstance().logOut();
    }

    public static String getVersionText() {
        return "3.8.4";
    }
}
