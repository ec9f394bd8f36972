package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.iovation.mobile.android.FraudForceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class that represents a network request to the sypi server
 */
public class SypiRequest extends GpRequest<JsonObject> implements Runnable {

    /**
     * Request types that count as passive for the session timer. Every other type counts as active
     * activity.
     */
    static final Set<String> SESSION_REQUEST_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "device_session",
            "fetch_config",
            "search",
            "fetch_perk_code",
            "tracking_events",
            "device_profile_save"
    )));
    private ResponseCallback callback;
    private boolean attachAuth = true;
    private boolean fingerprintDeferred = false;

    public SypiRequest(String reqType) {
        super(ScriptManager.getInstance().getSdk(), reqType);
    }

    /**
     * When includeDefaultFormPacket is true, the request is sent as a POST.
     */
    public SypiRequest(String reqType, boolean includeDefaultFormPacket, boolean attachProfileId) {
        this(reqType);
        if (includeDefaultFormPacket) {
            setHttpMethodType("post");
        }
    }

    public void setAttachAuth(final boolean attachAuth) {
        this.attachAuth = attachAuth;
    }

    @Override
    public JsonObject getDefaultInfoPacket() {
        final JsonObject footerPacket = super.getDefaultInfoPacket();
        footerPacket.addProperty("sypi_version", "3.8.4");

        // The profile id goes into the info packet only when it is non-empty.
        final String userId = ScriptManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            footerPacket.addProperty("gps_syf_profileid", userId);
        }
        return footerPacket;
    }

    /**
     * Sets the {@link ResponseCallback} and calls {@link #execute()}
     */
    public void executeWith(final ResponseCallback callback) {
        setCallback(callback);
        execute();
    }

    public void setCallback(final ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Submits the request to a task queue for execution.
     */
    public void execute() {
        WelsavelSdk.execute(this);
    }

    @Override
    public void run() {
        try {
            deliverResult();
        } catch (Exception exception) {
            deliverError(exception);
        }
    }

    private void deliverResult() throws Exception {
        deliverResponse(fetchResponse());
    }

    private void deliverError(Exception exception) {
        if (callback == null) {
            return;
        }
        // The failure reaches the callback twice: onFailure is posted to the UI thread, and
        // onResponseFailure runs at once on this thread. Clearing the callback makes a second
        // delivery a no-op.
        UiThreadUtil.post(new ErrorDelivery(callback, exception));
        callback.onResponseFailure(exception);
        callback = null;
    }

    public JsonObject fetchResponse() throws SdkNetworkException {
        final ScriptManager core = ScriptManager.getInstance();
        // Adds a fingerprint that attachFingerprint deferred because it was called on the main
        // thread.
        if (fingerprintDeferred) {
            attachFingerprint();
        }
        JsonObject profileJson = core.getProfileJson();
        // fs_auth is attached only when attachAuth is set and a profile exists.
        if (attachAuth && profileJson != null) {
            addElement("fs_auth", profileJson);
        }

        final JsonObject responseObj = blockThreadGetResponse().getResponseObject();

        if (responseObj == null) {
            throw new SdkNetworkException("Invalid JSON");
        }

        // A session timeout logs out and returns early, so the account is not updated and the
        // session timer is not touched.
        if (JsonTool.getStringOrEmpty(responseObj, "error_status").equalsIgnoreCase("session_timeout")) {
            core.logOut();
            return responseObj;
        }
        core.getAuthManager().updateAccount(responseObj);

        if (SESSION_REQUEST_TYPES.contains(requestType)) {
            core.getSessionTimer().onPassiveRequest();
        } else {
            core.getSessionTimer().onActiveRequest();
        }
        return responseObj;
    }

    private void deliverResponse(final JsonObject responseObj) {
        if (this.callback == null) {
            return;
        }
        // onSuccess is posted to the UI thread, and onResponse also runs directly on this worker
        // thread. An IOException from onResponse is only printed.
        UiThreadUtil.post(new ResponseDelivery(this.callback, responseObj));
        try {
            this.callback.onResponse(responseObj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.callback = null;
    }

    /**
     * This method removes the profile ID from the info packet of the request.
     */
    public void removeProfileId() {
        if (this.infoPacket.has("gps_syf_profileid")) {
            this.infoPacket.remove("gps_syf_profileid");
        }
    }

    /**
     * This method adds the profile ID to the request when one is available.
     */
    public void addProfileId() {
        String profileId = ScriptManager.getInstance().getAuthManager().getCachedProfileId();
        if (!TextUtils.isEmpty(profileId)) {
            addElement("gps_syf_profileid", profileId);
        }
    }

    /**
     * Adds the device fingerprint; on the main thread this is deferred until the request runs.
     */
    public void attachFingerprint() {
        // The fingerprint is not fetched on the main thread. The flag makes fetchResponse add it
        // later on the worker thread.
        if (UiThreadUtil.isOnMainThread()) {
            fingerprintDeferred = true;
            return;
        }
        fingerprintDeferred = false;
        addElement("device_fingerprint", FraudForceManager.getInstance().getBlackbox(ScriptManager.sharedInstance().getAppContext()));
    }

    static class ResponseDelivery implements Runnable {

        final ResponseCallback callback;
        final JsonObject response;

        ResponseDelivery(ResponseCallback callback, JsonObject response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            this.callback.onSuccess(this.response);
        }
    }

    static class ErrorDelivery implements Runnable {

        final ResponseCallback callback;
        final Exception error;

        ErrorDelivery(ResponseCallback callback, Exception error) {
            this.callback = callback;
            this.error = error;
        }

        @Override
        public void run() {
            this.callback.onFailure(this.error);
        }
    }
}
