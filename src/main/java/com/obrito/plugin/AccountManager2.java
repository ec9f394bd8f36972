/*
 * Keeps the signed-in account state for the plug-in: an AccountSession, the latest
 * AccountSnapshot, and an auth token and profile id that are mirrored into SharedPreferences so a
 * later launch can reuse them. The fetch_snapshot and account_fetch requests go through
 * SypiRequest, load their JSON into the session, and then either answer the caller's callback or
 * dispatch a plug-in event. The public API entry points fetchAccount and fetchSnapshots check
 * setup, config flags and a stored profile id before answering from the session or starting a
 * fresh fetch. Three locks split the state: authLock for token and profile id, snapshotLock for
 * the snapshot, cardArtLock for the card-art label.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Gen5Account;

import java.io.IOException;
import java.util.List;

public class AccountManager2 {
    private final ScriptManager plugIn;

    // Guards the auth token and the profile id
    private final Object authLock = new Object();

    /**
     * Set while an account_fetch is in flight and cleared by its response handlers; refreshAccount
     * drops callback-less calls while it is set.
     */
    private boolean fetchingAccount;

    // Guards the snapshot
    private final Object snapshotLock = new Object();
    /**
     * Same role for fetch_snapshot: only a call without a callback is dropped while a fetch is
     * running, so callers with a callback can still start a second request.
     */
    private boolean fetchingSnapshot;

    // Non null when we have fetched a valid snapshot
    private AccountSnapshot snapshot;

    // Holds the account state for the session
    private final AccountSession session = new AccountSession();

    /**
     * Guards cardArtLabel only; accountType is written and read without any lock.
     */
    private final Object cardArtLock = new Object();
    private String cardArtLabel;
    private String accountType;

    /**
     * JSON text of the fs_auth object from the last successful account response, also persisted so
     * loadFsAuth can restore it.
     */
    private String fsAuth = null;
    /**
     * In-memory copy only: readProfileIdFromPrefs overwrites it on every call, so the stored
     * preference is what the fetch methods actually trust.
     */
    private String profileId = null;
    private AlertPreferences alertPreferences = null;
    private SypiInitializer initializer;

    AccountManager2(ScriptManager plugIn) {
        this.plugIn = plugIn;
    }

    void bindInitializer() {
        this.initializer = plugIn.getSypiInitializer();
    }

    /**
     * Drops the in-memory token, profile id and alert preferences, but leaves the values already
     * written to SharedPreferences, so readProfileIdFromPrefs and loadFsAuth can still recover
     * them afterwards.
     */
    void clearSession() {
        session.reset();
        synchronized (authLock) {
            fsAuth = null;
            profileId = null;
        }
        alertPreferences = null;
    }

    public AccountSession getSession() {
        return session;
    }

    void clearLoginState() {
        // Unlike clearSession, this keeps the session's parsed accounts and JSON and only marks it
        // logged out; the cast picks the Gen5Account overload of setSelectedAccount for the null
        // argument.
        session.setLoginState(AccountSession.LoginState.LOGGED_OUT);
        session.setSelectedAccount((Gen5Account) null);
        synchronized (authLock) {
            fsAuth = null;
            profileId = null;
        }
        alertPreferences = null;
    }

    SypiRequest createSnapshotRequest() {
        SypiRequest request = new SypiRequest("fetch_snapshot");
        // Add the profile id element
        request.addProfileId();
        // The snapshot request carries the profile id but is sent with auth attachment turned off.
        request.setAttachAuth(false);
        return request;
    }

    /**
     * Needs a profile id saved by an earlier session; without one it returns silently, even when a
     * callback was passed. The spinner started below is ended in both response branches.
     */
    void fetchSnapshot(final ResponseCallback callback) {
        // First check that we have a profile id saved from a previous session
        final String profileId = readProfileIdFromPrefs();
        // && binds tighter than ||, so this reads (already fetching and no callback) or no stored
        // profile id.
        if (fetchingSnapshot && callback == null ||
                TextUtils.isEmpty(profileId)) {
            return;
        }

        SypiRequest request = createSnapshotRequest();
        if (request == null) {
            // Let the callback know of the failure
            if (callback != null) {
                callback.onResponseFailure(new IOException("Not yet logged in"));
            }
            return;
        }

        // Show a spinner
        fetchingSnapshot = true;
        PlugInScreen.getCurrent().beginProgress();

        // Fetch the snapshot
        request.executeWith(new ResponseCallback() {
            @Override
            public void onResponseFailure(Exception e) {

                // Show that we're done and callback
                if (callback != null) {
                    // The caller's failure callback runs before the flag is cleared and the
                    // spinner ends, so a callback that retries straight away still sees
                    // fetchingSnapshot set.
                    callback.onResponseFailure(e);
                }

                fetchingSnapshot = false;
                PlugInScreen.getCurrent().endProgress();
                e.printStackTrace();
            }

            @Override
            public void onResponse(JsonObject response) throws IOException {

                // Show that we're done
                fetchingSnapshot = false;
                PlugInScreen.getCurrent().endProgress();

                Logger2.logDebug("fetch_snapshot", response.toString());

                // Process
                AccountManager2.this.handleSnapshotResponse(response);

                // Callback aware of the response
                if (callback != null) {
                    callback.onResponse(response);
                } else if (session.getAccountJson() != null) {
                    plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.ACCOUNT_INFO);
                }
            }
        });
    }

    /**
     * On "success": true this builds a snapshot, loads the session from the response and moves to
     * SNAPSHOT; otherwise it moves to LOGGED_OUT and stores a null snapshot, so snapshot is
     * non-null only after a successful response.
     */
    public boolean handleSnapshotResponse(JsonObject response) {
        // Set the snapshot
        AccountSnapshot snapshot = null;
        boolean success = false;

        if (JsonTool.getBoolean(response, "success", false)) {
            snapshot = new AccountSnapshot(response);
            session.setAccountJson(response);
            session.parseAccounts(response);
            session.setLoginState(AccountSession.LoginState.SNAPSHOT);
            success = true;
        } else {
            session.setLoginState(AccountSession.LoginState.LOGGED_OUT);
        }

        // Store the snapshot
        setSnapshot(snapshot);

        return success;
    }


    void setSnapshot(AccountSnapshot snapshot) {
        synchronized (snapshotLock) {
            this.snapshot = snapshot;
        }
    }

    /**
     * Listeners get LOGIN_UPDATED (TransactionHistoryManager reacts to it), and the "logged in
     * before" flag is written with apply, which is asynchronous, unlike the commit used for the
     * credentials.
     */
    void markLoggedIn() {
        session.setLoginState(AccountSession.LoginState.LOGGED_IN);
        plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.LOGIN_UPDATED);
        SharedPreferences.Editor editor = SharedPrefsHelper.editor();
        editor.putBoolean("userHasLoggedInBefore", true);
        editor.apply();
    }

    boolean hasLoggedInBefore() {
        SharedPreferences preferences = SharedPrefsHelper.getPrefs();
        return preferences.getBoolean("userHasLoggedInBefore", false);
    }

    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }


    // ------------- CREDENTIAL MANAGEMENT -------------

    public void updateProfile(JsonObject response) {
        // A null response is ignored. Each field changes only when its key is present, so a
        // partial response keeps the earlier values; accountType takes the first string of the
        // array and keeps its old value as the fallback.
        if (response == null) {
            return;
        }

        if (response.has("accountType")) {
            accountType = JsonTool.getFirstStringFromArray(response, "accountType", accountType);
        }

        if (response.has("card_art_label")) {
            synchronized(cardArtLock) {
                cardArtLabel = JsonTool.getStringOrEmpty(response, "card_art_label");
            }
        }

        saveProfileId(JsonTool.getStringOrNull(response, "gps_syf_profileid"));
    }

    /**
     * Empty or null ids are ignored, so a response without the key never erases a stored id;
     * commit runs inside the lock so the field and the preference change together.
     */
    private void saveProfileId(String profileId) {
        if (TextUtils.isEmpty(profileId)) {
            return;
        }
        synchronized (authLock) {
            this.profileId = profileId;
            SharedPreferences.Editor editor = SharedPrefsHelper.editor();
            editor.putString("sypi.ingramashind", this.profileId);
            editor.commit();
        }
    }

    void updateAccount(JsonObject response) {
        // Only a successful response that carries an fs_auth object replaces the token; anything
        // else leaves the old token in place.
        if (!JsonTool.getBoolean(response, "success", false)) {
            return;
        }

        // Store the auth object for future requests
        JsonElement newElement = JsonTool.getJsonObject(response, "fs_auth");
        if (newElement == null) {
            return;
        }

        saveFsAuth(newElement.toString());
    }


    private void saveFsAuth(String fsAuth) {
        if (TextUtils.isEmpty(fsAuth)) {
            return;
        }
        synchronized (authLock) {
            this.fsAuth = fsAuth;
            SharedPreferences.Editor editor = SharedPrefsHelper.editor();
            editor.putString("sypi.rnaterenialv", this.fsAuth);
            editor.commit();
        }
    }

    /**
     * An absent or empty stored token leaves the current in-memory token as it is rather than
     * clearing it.
     */
    void loadFsAuth() {
        SharedPreferences preferences = SharedPrefsHelper.getPrefs();
        String token = preferences.getString("sypi.rnaterenialv", "");
        if (TextUtils.isEmpty(token)) {
            return;
        }

        synchronized (authLock) {
            fsAuth = token;
        }
    }

    /**
     * Parses the stored text into a new JsonObject on each call, so every caller gets its own
     * object; returns null when no token is held.
     */
    JsonObject getFsAuthJson() {
        synchronized (authLock) {
            if (TextUtils.isEmpty(fsAuth)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(fsAuth, JsonObject.class);
        }
    }

    public AlertPreferences getAlertPreferences() {
        return alertPreferences;
    }

    public void setAlertPreferences(AlertPreferences alertPreferences) {
        this.alertPreferences = alertPreferences;
    }

    /**
     * Reads memory only: after clearSession this is null until readProfileIdFromPrefs or
     * saveProfileId runs again.
     */
    String getCachedProfileId() {
        synchronized (authLock) {
            return profileId;
        }
    }

    /**
     * Re-reads the stored id into memory, so a missing preference also resets the in-memory copy
     * to null.
     */
    String readProfileIdFromPrefs() {
        SharedPreferences preferences = SharedPrefsHelper.getPrefs();
        synchronized (authLock) {
            profileId = preferences.getString("sypi.ingramashind", null);
            return profileId;
        }
    }

    String getCardArtLabel() {
        synchronized (cardArtLock) {
            return cardArtLabel;
        }
    }

    String getAccountType() {
        return accountType;
    }

    /**
     * True only when both token and profile id are non-empty in memory; after clearSession both
     * must be reloaded before this turns true again.
     */
    boolean hasCredentials() {
        synchronized (authLock) {
            return !TextUtils.isEmpty(fsAuth) && !TextUtils.isEmpty(profileId);
        }
    }

    public void clearUserId() {
        SharedPrefsHelper.editor().remove("UserId").commit();
    }

    public String getUserId() {
        return SharedPrefsHelper.getPrefs().getString("UserId", null);
    }

    /**
     * Stores a masked id: the first four characters, or the whole id if shorter, followed by one
     * asterisk for each further character. "abcdefgh" is stored as "abcd****"; for "abc" the loop
     * never runs and "abc" is stored unchanged.
     */
    void saveUserId(String userId) {

        String shortId = userId.substring(0, getVisiblePrefixLength(userId));
        for (int i = 4; i < userId.length(); i++) {
            shortId += "*";
        }

        SharedPrefsHelper.editor().putString("UserId", shortId).commit();

    }

    private int getVisiblePrefixLength(String userId) {
        if (userId.length() < 4) {
            return userId.length();
        }
        return 4;
    }

    /**
     * API version of an account fetch
     */
    void fetchAccount(final SynchronyPlugIn.AccountCallback callback, boolean useCache) {

        // Checks run in order: setup and config, the account-API flag, then a stored profile id.
        // Each failure goes through notifyAccountFailure, except the disabled-API case, which
        // records its own "Disabled" event and calls the callback directly.
        PlugInConfig config = plugIn.getConfig();
        // initializer is set only by bindInitializer, which must run before this method.
        if (!initializer.isReady() || config == null) {
            notifyAccountFailure(callback, new IOException("You must initialize the Synchrony Plugin first"));
            return;
        }

        if (!config.isApiAccountEnabled()) {
            String msg = "Account Api disabled";
            Logger2.logDebug("", msg);
            Analytics2.track("Local API", "Account", "Disabled");
            callback.onFailure(new IOException(msg));
            return;
        }

        String profileId = readProfileIdFromPrefs();
        if (TextUtils.isEmpty(profileId)) {
            String msg = "User Has never logged in";
            Logger2.logDebug("", msg);
            notifyAccountFailure(callback, new IOException(msg));
            return;
        }

        final Gen5Account account = session.getAccount();
        final JsonObject accountJson = session.getAccountJson();

        // The cached answer needs no request: the session's selected Gen5Account is preferred,
        // then the raw account JSON, and if neither exists the success callback receives null.
        if (useCache) {
            Account acct = null;
            if (account != null) {
                acct = new Account(account);
            } else if (accountJson != null) {
                acct = new Account(accountJson);
            }

            notifyAccountSuccess(callback, acct);
        } else if (isLoggedIn()) {
            refreshAccount(new ResponseCallback() {
                @Override
                public void onResponseFailure(Exception exc) {
                    notifyAccountFailure(callback, exc);
                }

                @Override
                public void onResponse(JsonObject response) throws IOException {
                    notifyAccountSuccess(callback, new Account(response));
                }
            });
        } else {
            notifyAccountFailure(callback, new IOException("Not logged in"));
        }
    }

    /**
     * Both notify helpers record the analytics outcome even when no callback was given.
     */
    private void notifyAccountFailure(SynchronyPlugIn.AccountCallback callback, Exception exc) {
        Analytics2.track("Local API", "Account", "Failure");
        if (callback != null) {
            callback.onFailure(exc);
        }
    }

    private void notifyAccountSuccess(SynchronyPlugIn.AccountCallback callback, Account account) {
        Analytics2.track("Local API", "Account", "Success");
        if (callback != null) {
            callback.onSuccess(account);
        }
    }


    /**
     * Uses the same guards as fetchSnapshot. Retail-card plug-ins send only the profile id; the
     * others also send the session's account id. A response whose "success" flag is false ends the
     * spinner and logs an error, but neither the callback nor any event hears of it.
     */
    void refreshAccount(final ResponseCallback callback) {
        // First check that we have a profile id saved from a previous session
        final String profileId = readProfileIdFromPrefs();
        if (fetchingAccount && callback == null ||
                TextUtils.isEmpty(profileId)) {
            return;
        }

        final SypiRequest request = new SypiRequest("account_fetch");
        request.addProfileId();
        if (!plugIn.isRetailCard()) {
            request.addElement("accountID", session.getAccountId());
        }

        // Show a spinner
        fetchingAccount = true;
        PlugInScreen.getCurrent().beginProgress();

        // Check the account
        request.executeWith(new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // Done loading
                fetchingAccount = false;
                PlugInScreen.getCurrent().endProgress();
                Logger2.logError("sypi", "Account fetch failed");
                e.printStackTrace();

                // Have the callback handle it
                if (callback != null) {
                    callback.onResponseFailure(e);
                }
            }

            @Override
            public void onSuccess(JsonObject response) {
                fetchingAccount = false;
                PlugInScreen.getCurrent().endProgress();

                Logger2.logDebug("account_fetch", response.toString());

                // Don't process if failed
                if (!JsonTool.getBoolean(response, "success", false)) {
                    Logger2.logError("sypi", "Account fetch failed");
                    return;
                }

                // Account request was successful
                session.updateAccount(response);

                // Callback if applicable
                if (callback != null) {
                    // An IOException thrown by the caller's onResponse is caught and printed here
                    // instead of reaching the request code.
                    try {
                        callback.onResponse(response);
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }

                } else {
                    plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.ACCOUNT_INFO);
                }
            }
        });
    }


    /**
     * API version of a SNAPSHOT fetch
     */
    void fetchSnapshots(final SynchronyPlugIn.SnapshotCallback callback, boolean useCache) {

        // Gatekeeping mirrors fetchAccount, except that it checks the initializer through plugIn
        // and needs no login: a fresh answer goes through fetchSnapshot, which needs only the
        // stored profile id. A cached call with no account JSON yields a null list.
        ScriptManager plugIn = this.plugIn;
        PlugInConfig config = plugIn.getConfig();
        // This checks the session manager directly, so it works even before bindInitializer has
        // run.
        if (!plugIn.getSypiInitializer().isReady() || config == null) {
            notifySnapshotFailure(callback, new IOException("You must initialize the Synchrony Plugin first"));
            return;
        }

        if (!config.isApiSnapshotEnabled()) {
            String msg = "Snapshot Api disabled";
            Logger2.logDebug("SyPI", msg);
            Analytics2.track("Local API", "Snapshot", "Disabled");
            callback.onFailure(new IOException(msg));
            return;
        }

        String profileId = readProfileIdFromPrefs();
        if (TextUtils.isEmpty(profileId)) {
            String msg = "User Has never logged in";
            Logger2.logDebug("", msg);
            notifySnapshotFailure(callback, new IOException(msg));
            return;
        }

        // Short Circuit, return the current snapshot
        final JsonObject accountJson = session.getAccountJson();
        if (useCache) {
            List<Account> acctList = null;
            if (accountJson != null) {
                acctList = Account.parseSnapshotData(accountJson);
            }
            notifySnapshotSuccess(callback, acctList);
        } else {
            fetchSnapshot(new ResponseCallback() {
                @Override
                public void onResponseFailure(Exception exc) {
                    notifySnapshotFailure(callback, exc);
                }

                @Override
                public void onResponse(JsonObject response) throws IOException {
                    notifySnapshotSuccess(callback, Account.parseSnapshotData(response));
                }
            });
        }
    }

    private void notifySnapshotFailure(SynchronyPlugIn.SnapshotCallback callback, Exception exc) {
        Analytics2.track("Local API", "Snapshot", "Failure");
        if (callback != null) {
            callback.onFailure(exc);
        }
    }

    private void notifySnapshotSuccess(SynchronyPlugIn.SnapshotCallback callback, List<Account> accountList) {
        Analytics2.track("Local API", "Snapshot", "Success");
        if (callback != null) {
            callback.onSuccess(accountList);
        }
    }
}
