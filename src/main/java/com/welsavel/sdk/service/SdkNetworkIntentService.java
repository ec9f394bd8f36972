package com.welsavel.sdk.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public abstract class SdkNetworkIntentService<Resp extends SdkResponse, Req extends SdkRequest<Resp>> extends JobIntentService {

    public static final String ACTION_CANCEL_NETWORK_REQUEST = "com.welsavel.sdk.service.action.CANCEL_NETWORK_REQUEST";

    public static final String GP_ENVIRONMENT_KEY = "com.welsavel.EnvironmentKey";

    private static final String LOG_TAG = SdkNetworkIntentService.class.getSimpleName();

    private LocalBroadcastManager broadcastManager;

    /**
     * Stores the ID for the current request.
     */
    private int requestId = 0;

    private boolean requestCancelled;

    public SdkNetworkIntentService(String packageName) {
    }

    public SdkNetworkIntentService() {
        this(LOG_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate because the service context is attached only from this point on.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Subclasses implement this to build the request that is sent over the network from the
     * incoming intent.
     *
     * @param intent An Intent with extras that is being prepared.
     * @return A {@link Req} object if one could be built from the {@link Intent}, otherwise
     * <code>null</code>.
     */
    protected abstract Req getOutgoingRequest(Intent intent);

    /**
     * Subclasses may override this in order to handle the response of a request that was
     * fetched without a callback.
     *
     * @param request The outgoing request.
     * @param response The response returned for the request.
     * @param <T> The type of response that came back.
     */
    protected <T extends SdkResponse> void onRequestCompleted(Req request, T response) {
    }

    /**
     * Subclasses may override this in order to provide error handling code for this network
     * request. This may include firing off the appropriate broadcast intent(s) or anything else
     * that logically follows. It is important to note that if the overriding method does not
     * broadcast some sort of intent that informs listeners of an error having occurred, listeners
     * may never know the underlying problem.
     *
     * @param request Object representing the outgoing request.
     * @param error Error that was trapped during the execution of this network request.
     * @param <T> A class derived from {@link SdkRequest}
     */
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestError(T request, Exception error) {
    }

    /**
     * Subclasses may override this in order to provide any sort of handling necessary when an
     * outgoing network request is initially made. (This can be useful in order to send out the
     * appropriate broadcast intents to notify listeners that a request has begun.)
     *
     * @param request Object representing the outgoing request.
     * @param <T> A class derived from {@link SdkRequest}
     */
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestStart(T request) {
    }

    /**
     * Subclasses may override this to build more than one outgoing request from a single intent.
     *
     * @param intent Original intent payload.
     */
    protected List<Req> getOutgoingRequests(Intent intent) {
        // Never returns null. The list is empty when getOutgoingRequest gives null, and then the
        // intent produces no network work.
        List<Req> outgoingRequests = new ArrayList<>();
        Req outgoingRequest = getOutgoingRequest(intent);

        if (outgoingRequest != null) {
            outgoingRequests.add(outgoingRequest);
        }

        return outgoingRequests;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int getRequestId() {
        return requestId;
    }

    protected void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        try {
            if (intent == null) {
                WelsavelSdk.getLogger().w(LOG_TAG, "No incoming intent received.");
            }

            if (readyToSend(intent)) {
                List<Req> outgoingRequests = getOutgoingRequests(intent);
                // Overrides may return null or an empty list. Both are skipped, as are null
                // entries inside the list.
                if (outgoingRequests != null && outgoingRequests.size() > 0) {
                    for (Req clientRequest : outgoingRequests) {
                        if (clientRequest != null) {
                            WelsavelSdk.getLogger().d(LOG_TAG, "Attempting to fetch request \"" + clientRequest.getRequestType() + "\".");

                            /*
                             * Fire off requestStart handler.
                             */
                            onRequestStart(clientRequest);

                            SdkRequestCallback clientCallback = getCallbackForRequest(intent, clientRequest.getRequestType());

                            /*
                             * If there's a callback for this request, use it.
                             */
                            if (clientCallback != null) {
                                // On the callback path, onRequestCompleted and onRequestError are
                                // not called; the callback receives the outcome instead.
                                clientRequest.makeAndWait(this, clientCallback);
                            }
                            else {
                                /*
                                 * Attempt to fetch the response.
                                 */
                                try {
                                    onRequestCompleted(clientRequest, clientRequest.getResponse(getApplicationContext()));
                                    WelsavelSdk.getLogger().d(LOG_TAG, "Successfully completed request \"" + clientRequest.getRequestType() + "\".");
                                }
                                catch (Exception e) {
                                    WelsavelSdk.getLogger().e(LOG_TAG, "Caught while attempting to fetch request \"" + clientRequest.getRequestType() + "\": " + e.getMessage(), e);

                                    onRequestError(clientRequest, e);
                                }
                            }
                        }
                    }
                }
            }
            else {
                WelsavelSdk.getLogger().d(LOG_TAG, "Subclass is not good and ready to proceed further. Have a nice day.");
            }
        }
        catch (Exception e) {
            WelsavelSdk.getLogger().e(LOG_TAG, "Caught while processing JSON network call: " + e.getMessage(), e);

            onHandleIntentException(intent, e);
        }
        finally {
            // This runs whether or not processing failed. It is wrapped so that an exception from
            // onHandleIntentComplete is logged rather than thrown out of onHandleWork.
            try {
                onHandleIntentComplete(intent);
            }
            catch (Exception e) {
                WelsavelSdk.getLogger().e(LOG_TAG, "Caught while trying to complete this service: " + e.getMessage(), e);
            }
        }
    }

    protected boolean isRequestCancelled() {
        return requestCancelled;
    }

    /**
     * The default of null sends every request through the direct getResponse path and
     * onRequestCompleted.
     */
    protected <T extends SdkResponse> SdkRequestCallback<T> getCallbackForRequest(Intent intent, String requestType) {
        return null;
    }

    /**
     * Returning false skips every request for this intent, but onHandleIntentComplete still runs.
     */
    protected abstract boolean readyToSend(Intent intent);

    protected void onHandleIntentException(Intent intent, @SuppressWarnings("unused") Exception e) {
    }

    protected void onHandleIntentComplete(Intent intent) {
    }
}
