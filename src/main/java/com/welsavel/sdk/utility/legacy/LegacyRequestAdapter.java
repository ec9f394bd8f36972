/*
 * Wraps a GpRequest behind the older SdkRequest interface, so that callers written against that
 * interface can build, send and read requests. Builder calls such as addElement, the
 * query-parameter methods and the HTTP method setters pass straight through to the wrapped
 * request. When a response arrives, an inner callback turns it into an R, runs the header and
 * cookie hooks, marks the request done, and then forwards the result or error to a weakly held
 * GpCallbackApi and to a SdkRequestCallback. The Future returned by make lets a caller block for
 * the response or cancel the request instead.
 */
package com.welsavel.sdk.utility.legacy;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts a {@link GpRequest} to the legacy {@link SdkRequest} interface.
 * Subclasses can override the hooks to customize a network request.
 */
@Deprecated
public class LegacyRequestAdapter<R extends SdkResponse> implements SdkRequest<R> {


    private static final String TAG = LegacyRequestAdapter.class.getSimpleName();
    private static final String SET_COOKIE_HEADER_KEY = "Set-Cookie";

    /**
     * The wrapped request; every builder, send and read call of this adapter delegates to it.
     */
    private final GpRequest gpRequest;

    /**
     * Set by make and makeAndWait; it is notified after the weakly held callback, on both success
     * and error.
     */
    private SdkRequestCallback<R> sdkCallback = null;
    /**
     * Backs the Future's isCancelled and isDone; isDone is set only at the end of processResponse,
     * so the error path leaves it false.
     */
    private AtomicBoolean hasBeenCancelled = new AtomicBoolean(false);
    private AtomicBoolean isDone = new AtomicBoolean(false);
    private final Class<R> rClass;
    private String reqType = null;
    /**
     * Built once in the constructor after onConfigureGson has run; used both for info packet
     * conversion and for the default response parsing.
     */
    private Gson gson;

    /**
     * Held weakly so the adapter does not keep the caller's callback alive; it starts empty, so
     * get() returns null until setGpCallback is called.
     */
    private WeakReference<GpCallbackApi<R>> callBackRef = new WeakReference<GpCallbackApi<R>>(null);
    /**
     * The callback actually registered on gpRequest; it bridges raw GpRequest results into typed R
     * values and fans them out to both caller callbacks.
     */
    private final GpCallbackApi<R> gpCallbackApi = new BaseCallback<R>() {

        @Override
        public void onComplete(Object sdkResponse) {
            deliverResult((R) sdkResponse);
        }

        @Override
        public Object processAndSerializeResponse(final GpNetworkResponse response) {
            return processResponse(response);
        }


        // The order matters: the base processing runs first, then the response is parsed into R,
        // and only then do onInflationComplete, the header hook and the per-cookie hook run, with
        // isDone set last.
        public R processResponse(final GpNetworkResponse response) {
            super.processAndSerializeResponse(response);
            final R serializedResponse = serializeResponse(response);
            onInflationComplete();
            final Map<String, List<String>> responseHeaders = response.getHeaders();
            onProcessResponseHeaders(responseHeaders);
            // Get the cookies
            if (responseHeaders != null) {
                // The exact header name is looked up first and the lower-case form second, so both
                // "Set-Cookie" and "set-cookie" keys are found.
                List<String> cookies = responseHeaders.get(SET_COOKIE_HEADER_KEY);
                if (cookies == null) {
                    // OkHttp hands the header names over in lower case.
                    cookies = responseHeaders.get(SET_COOKIE_HEADER_KEY.toLowerCase(Locale.US));
                }
                if (cookies != null) {
                    for (String cookie : cookies) {
                        onHandleIncomingCookie(cookie);
                    }
                }
            }
            isDone.set(true);
            return serializedResponse;
        }

        public void deliverResult(final R response) {
            // Drops the reference to this adapter that the constructor handed to gpRequest through
            // setStrongRef, before any caller code runs.
            gpRequest.setStrongRef(null);
            final GpCallbackApi<R> baseCallback = callBackRef.get();
            if (baseCallback != null) {
                baseCallback.onComplete(response);
            }

            if (sdkCallback != null) {
                sdkCallback.onComplete(response);
            }
        }

        @Override
        public void onError(final int responseCode, final String requestType, final Exception e) {
            gpRequest.setStrongRef(null);
            final GpCallbackApi<R> baseCallback = callBackRef.get();
            if (baseCallback != null) {
                baseCallback.onError(responseCode, requestType, e);
            }

            if (sdkCallback != null) {
                sdkCallback.onError(responseCode, requestType, e);
            }
        }
    };
    /**
     * The same instance is returned by every make overload; get() blocks the calling thread until
     * the wrapped request returns a response.
     */
    private Future<R> futureCb = new Future<R>() {
        @Override
        public R get() throws ExecutionException, InterruptedException {
            return getBlocking();
        }

        @Override
        public R get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return getBlockingWithTimeout(timeout, unit);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Marks the request as cancelled and cancels the wrapped request, returning true
            // whatever state the request is in.
            hasBeenCancelled.set(true);
            gpRequest.cancel();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return hasBeenCancelled.get();
        }

        @Override
        public boolean isDone() {
            return isDone.get();
        }

        public R getBlocking() throws InterruptedException, ExecutionException {
            try {
                // Runs the same processing pipeline as an asynchronous response, so the hooks and
                // isDone still apply, but this path does not itself call deliverResult.
                return (R) gpCallbackApi.processAndSerializeResponse(gpRequest.blockThreadGetResponse());
            } catch (SdkNetworkException e) {
                // A network failure is wrapped so that it fits the Future contract of get().
                throw new ExecutionException(e.getMessage(), e);
            }
        }

        // The timeout is ignored; this blocks like get()
        public R getBlockingWithTimeout(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
                TimeoutException {
            return getBlocking();
        }
    };

    /**
     * Throws IllegalArgumentException when rClass or gdk is null. onConfigureGson is called from
     * here, so a subclass override runs before the subclass's own constructor body and field
     * initialisers.
     */
    public LegacyRequestAdapter(WelsavelSdk gdk, String reqType, boolean isPreferredHttpGets, Class<R> rClass) {
        super();
        if (rClass == null || gdk == null) {
            throw new IllegalArgumentException("Response class or Gdk is null");
        }
        gpRequest = new GpRequest(gdk);
        gpRequest.setStrongRef(this);
        gpRequest.setGpCallback(gpCallbackApi);

        // reqType is assigned further down, so only a subclass override of getRequestType can
        // supply a value at this point; make() sets the request type again before sending.
        if (!TextUtils.isEmpty(getRequestType())) {
            gpRequest.setRequestType(getRequestType());
        }

        this.rClass = rClass;
        final GsonBuilder gsonBuilder = new GsonBuilder();
        onConfigureGson(gsonBuilder);
        gson = gsonBuilder.create();
        this.reqType = reqType;
    }

    public LegacyRequestAdapter(WelsavelSdk gdk, String reqType, Class<R> rClass) {
        this(gdk, reqType, false, rClass);
    }

    public LegacyRequestAdapter(WelsavelSdk gdk, Class<R> rClass) {
        this(gdk, null, false, rClass);
    }

    /**
     * Get the underlying {@link GpRequest} object
     */
    public GpRequest getGpRequest() {
        return gpRequest;
    }

    /**
     * Get the SDK that this request is meant for
     */
    public WelsavelSdk getSdk() {
        return gpRequest.getSdk();
    }

    public Gson getGson() {
        return gson;
    }

    @Override
    public void setInfoPacket() {
    }

    public void addRestUrlQueryParameter(String key, String val) {
        gpRequest.addQueryParameter(key, val);
    }

    public void setPreferredHttpMethod(HttpMethod preferredHttpMethod, boolean apiVersionedPrepend) {
        // Any method other than GET maps to "post".
        gpRequest.setHttpMethodType(preferredHttpMethod == HttpMethod.GET ? "get" : "post");
    }

    @Override
    public void setInfoPacketFields(Context cxt, Map<String, Object> infoMap) {
        // A null or empty map leaves the current info packet unchanged.
        if (infoMap == null || infoMap.isEmpty()) {
            return;
        }

        try {
            // Round-trips the map through a JSON string to get a JsonObject; any failure is logged
            // rather than thrown.
            final String json = gson.toJson(infoMap);
            gpRequest.setInfoPacket(gson.fromJson(json, JsonObject.class));

        } catch (Throwable e) {
            WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
        }

    }


    //Don't let the naming confuse you. This is the url to which this request is sent to
    @Override
    public String getRequestUrl() {
        return gpRequest.getUrl();
    }

    @Override
    public String getRequestType() {
        return reqType;
    }

    /**
     * Only a weak reference is kept, so the caller must hold its own reference or the callback can
     * be dropped without notice.
     */
    public void setGpCallback(GpCallbackApi<R> gpCallback) {
        callBackRef = new WeakReference<GpCallbackApi<R>>(gpCallback);
    }

    @Override
    public Future<R> make(Context cxt, SdkRequestCallback<R> callback) {
        return make(callback);
    }


    public Future<R> make(SdkRequestCallback<R> callback) {
        this.sdkCallback = callback;
        make();
        return futureCb;
    }

    public Future<R> make(GpCallbackApi<R> sdkCallback) {
        setGpCallback(sdkCallback);
        make();
        return futureCb;
    }

    public GpRequest<R> make() {
        // The callback and request type are registered again on every send, so a request type
        // changed after construction is still applied.
        gpRequest.setGpCallback(gpCallbackApi);
        gpRequest.setRequestType(getRequestType());
        gpRequest.make();
        return gpRequest;
    }

    @Override
    public Future<R> make(Context cxt, HttpMethod preferredHttpMethod, SdkRequestCallback<R> callback) {
        gpRequest.setHttpMethodType(preferredHttpMethod == HttpMethod.GET ? "get" : "post");
        return make(callback);
    }

    @Override
    public void makeAndWait(Context cxt, SdkRequestCallback<R> callback) {
        // The callback is recorded, but the method always throws IllegalStateException and nothing
        // is sent.
        this.sdkCallback = callback;
        throw new IllegalStateException("Don't use make and wait");
    }

    @Override
    public void makeAndWait(Context cxt, HttpMethod preferredHttpMethod, SdkRequestCallback<R> callback) {
        this.sdkCallback = callback;
        throw new IllegalStateException("Don't use make and wait");
    }

    public R getResponse() throws Exception {
        gpRequest.setRequestType(getRequestType());
         return futureCb.get();
    }

    @Override
    public R getResponse(Context cxt) throws Exception {
        return getResponse();
    }

    @Override
    public R getResponse(final Context cxt, HttpMethod preferredHttpMethod) throws Exception {
        // The method is chosen before the blocking get, with every non-GET value mapped to "post".
        gpRequest.setHttpMethodType(preferredHttpMethod == HttpMethod.GET ? "get" : "post");
        return getResponse();
    }

    @Override
    public void addElement(final String key, final String... values) {
        gpRequest.addElement(key, values);
    }

    @Override
    public void addElement(final String key, final List<Object> list) {
        gpRequest.addElement(key, list);
    }

    @Override
    public void addElement(final String key, final Map<String, Object> hashmap) {
        gpRequest.addElement(key, hashmap);
    }

    @Override
    public void addElement(final String key, final Boolean value) {
        gpRequest.addElement(key, value);
    }

    @Override
    public void addElement(final String key, final Number value) {
        gpRequest.addElement(key, value);
    }

    @Override
    public void addElement(final String key, final Character value) {
        gpRequest.addElement(key, value);
    }

    @Override
    public void addElement(final String key, final String e) {
        gpRequest.addElement(key, e);
    }

    public void addElement(final String key, final JsonElement e) {
        gpRequest.addElement(key, e);
    }

    public JsonElement getElement(final String key) {
        return gpRequest.getElement(key);
    }

    public void removeElement(final String key) {
        gpRequest.removeElement(key);
    }


    @Override
    public void  onConfigureTrustManager(Context cxt){}


    public void  onHandleIncomingCookie(String cookie){}

    public void onProcessResponseHeaders(Map<String, List<String>> responseHeaders) {
    }

    public void onInflationComplete() {
    }

    public void removeRestUrlQueryParameter(String key) {
        gpRequest.removeQueryField(key);
    }

    /**
     * The weakly held callback gets the first chance to build the result; its value is used only
     * when it is an instance of rClass. Otherwise, for example when it returns null, Gson parses
     * the raw response object into rClass.
     */
    public R serializeResponse(GpNetworkResponse response) {
        final GpCallbackApi<R> baseCallback = callBackRef.get();
        if (baseCallback != null) {
            final R baseRes = (R) baseCallback.processAndSerializeResponse(response);
            if (rClass.isInstance(baseRes)) {
                baseRes.onInflationComplete();
                return baseRes;
            }
        } 
        
        return gson.fromJson(response.getResponseObject(), this.rClass);

    }
    
    /**
     * A hook for subclasses to register adapters or policies; it is called once from the
     * constructor.
     */
    protected void onConfigureGson(GsonBuilder gsonBuilder) {

    }


    @Override
    public byte[] getOutgoingPayload() {
        return gpRequest.getOutgoingPayload();
    }

    @Override
    public String getRequestRestUrl() {
        return gpRequest.getUrl();
    }
    @Override
    public boolean makeSecureRequest(){
        // Both checks return true unconditionally in this adapter.
        return true;
    }

    @Override
    public boolean isOutgoingRequestValid(HttpMethod preferredHttpMethod) {
        return true;
    }
}
