package com.welsavel.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.welsavel.sdk.GpNetwork;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * One call to the /mobile API. The path is built from client, platform, release and request type,
 * the body is the JSON array [infoPacket, requestPacket], and a signature header may be added.
 */
public class GpRequest<T> {
	public static final String SIGNATURE_HEADER = "X-GPS-Signature";
	public static final long DEFAULT_REQUEST_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
	public static final String PATH_API = "/mobile";
	public static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");
	public static final String CHARSET_NAME = "UTF-8";
	static final String TAG = GpRequest.class.getSimpleName();
	public static final String REQUEST_TYPE_KEY = "request_type";

	/**
	 * NOTE: This is deprecated. DO NOT USE.
	 */
	@Deprecated
	public static final String PREFIX_JSON_PROTOCOL = "j";

	public enum MethodType {GET, POST}

	protected final WelsavelSdk gdk;
	protected final Context appContext;
	protected final GdkCoreService coreService;
	protected GpNetwork.ConnectionApi<T> connection;

	protected final Map<String, List<String>> outHeaders = new LinkedHashMap<>();

	protected final JsonArray payload = new JsonArray();
	protected final JsonObject requestPacket = new JsonObject();
	protected final QueryString queryStringBuilder = new QueryString();

	protected boolean willSignRequest = true;
	protected boolean addedDefaultQueryParameters = false;
	protected String requestType;
	protected String strHost;
	protected String strScheme = "https";
	protected String url = null;
	protected MethodType methodType = MethodType.POST;
	/**
	 * The callback is held only weakly. The caller must keep its own reference until completion,
	 * or the result is silently dropped.
	 */
	protected WeakReference<GpCallbackApi<T>> callBackRef =
		new WeakReference<>(null);
	protected JsonObject infoPacket;
	/**
	 * Batching service validator callback.
	 */
	protected GpRequestBatchService.Validator validator = null;
	@SuppressWarnings("FieldCanBeLocal")
	protected Object strongRef = null;
	protected byte[] bytePayload = null;
	protected boolean isGenericRequest = false;
	protected String contentType = "";

	public GpRequest(
		WelsavelSdk gdk, String requestType,
		GpCallbackApi<T> callback, GdkCoreService sdkService) {

		if (gdk == null)
			throw new IllegalArgumentException("Must have a gdk instance");

		this.gdk = gdk;
		this.appContext = gdk.getContext().getApplicationContext();

		this.coreService = sdkService;

		// coreService must be assigned before this line, since getDefaultInfoPacket uses it. The
		// host is resolved from the constructor's request type only; a later setRequestType does
		// not change it.
		this.infoPacket = getDefaultInfoPacket();
		this.strHost = coreService.getHost(requestType);
		// The connection receives this before requestType and the callback are assigned.
		this.connection = GpNetwork.<T>buildConnection(this);
		this.requestType = requestType;

		setGpCallback(callback);
	}

	public GpRequest(WelsavelSdk gdk, String requestType, GpCallbackApi<T> callback) {
		this(gdk, requestType, callback, new GdkCoreService(gdk));
	}

	public GpRequest(WelsavelSdk gdk) {
		this(gdk, null, null, new GdkCoreService(gdk));
	}

	public GpRequest(WelsavelSdk gdk, String requestType) {
		this(gdk, requestType, null, new GdkCoreService(gdk));
	}

	public GpRequest(WelsavelSdk gdk, GpCallbackApi<T> callback) {
		this(gdk, null, callback, new GdkCoreService(gdk));
	}

	public GpRequest(WelsavelSdk sdk, String method, String url) {
		this(sdk, null, null, new GdkCoreService(sdk));
		setHttpMethodType(method);
		setUrl(url);
		// This clears only the local flag. willSignRequest() can still return true through the
		// config, but getSignature checks the local flag alone.
		setWillSignRequest(false);
	}

	public GpRequest(WelsavelSdk sdk, GdkCoreService sdkService) {
		this(sdk, null, null, sdkService);
	}

	@Deprecated
	public GpRequest(Context appContext, String requestType, GpCallbackApi<T> callback) {
		this(WelsavelSdk.getDefaultInstance(), requestType, callback);
	}

	@Deprecated
	public GpRequest(Context appContext, String requestType) {
		this(WelsavelSdk.getDefaultInstance(), requestType, (GpCallbackApi<T>) null);
	}

	@Deprecated
	public GpRequest(Context appContext) {
		this(WelsavelSdk.getDefaultInstance(), (String)null, (GpCallbackApi<T>) null);
	}

	public WelsavelSdk getSdk() {
		return gdk;
	}

	/**
	 * Sets the gpcallback to be used from this request then at
	 * a later time a call to make() will invoke the request.
	 * The request will run on a background thread. The call to
	 * serialize the response in to a pojo is done on the
	 * background thread however the actual onComplete call will
	 * happen on the ui thread.
	 *
	 * @param cb
	 * @return
	 */
	public GpRequest<T> make(GpCallbackApi<T> cb) {
		setGpCallback(cb);

		// forward into the default make
		return make();
	}

	/**
	 * Similar to make(GpCallback<T> cb) but using the callback
	 * that was previously set with setGpCallback(GpCallback<T> cb).
	 *
	 * @return
	 */
	public GpRequest<T> make() {
		WelsavelSdk.execute(new Runnable() {
			@Override
			public void run() {
				try {
					//capture the gpcallback reference first so it doesn't get gc'd
					//before it has a chance to be called later
					final GpCallbackApi<T> callback = getCallback();
					//block for the response
					final GpNetworkResponse response = blockThreadGetResponse();
					// With no callback the request is still sent, but the result is discarded and
					// no error is reported.
					if (callback == null) return;
					//serialize the response in to the pojo
					final T result = callback.processAndSerializeResponse(response);
					//finally send the whole show over to the ui thread
					UiThreadUtil.post(new Runnable() {
						@Override
						public void run() {
							try {
								callback.onComplete(result);
							} catch (Throwable t) {
								// An exception thrown by onComplete is routed to onError on the UI
								// thread.
								postError(new Exception(t));
							}
						}
					});
				}

				// custom exceptions
				catch (final Exception ex) {
					// Exceptions are passed on as they are; other throwables are wrapped in
					// SdkNetworkException.
					postError(ex);
				}
				// catch all errors
				catch (final Throwable t) {
					postError(new SdkNetworkException(t));
				}
			}
		});
		return this;
	}

	/**
	 * Adds the current request to the connections then blocks the
	 * thread until the request completes with a valid json response
	 * object. Note: this is a blocking call and MUST BE RAN on
	 * a NON-UI thread.
	 *
	 * @return
	 * @throws SdkNetworkException
	 */
	@NonNull
	public GpNetworkResponse blockThreadGetResponse()
		throws SdkNetworkException {
		GpNetworkResponse result;

		connection.addRequest(this);
		// The header is appended, not replaced, so calling this method twice gives two signature
		// values. An empty signature adds no header at all.
		addOutGoingHeader(SIGNATURE_HEADER, getSignature());

		try {
			result = connection.blockAndGetStream();
			BufferedReader reader =
				new BufferedReader(new InputStreamReader(result.getInputStream(), CHARSET_NAME));
			// The mark lets the first character be peeked and then rewound before the reader goes
			// to Gson.
			reader.mark(10);

			// if it's a json type response, return as a
			// json object back to caller, else throw exception
			char ch = (char) reader.read();
			if (ch == '{' || ch == '[') {
				reader.reset();

				Gson gson = new Gson();
				JsonObject responseObj = null;
				JsonReader jsonReader = gson.newJsonReader(reader);

				// try to parse the response as either a json array or json object
				switch (jsonReader.peek()) {
					case BEGIN_ARRAY:
						JsonArray jsonArr = gson.fromJson(jsonReader, JsonArray.class);
						// For an array response only the first element is kept, and it must be an
						// object.
						responseObj = getJsonObject(jsonArr);
						break;
					case BEGIN_OBJECT:
						responseObj = gson.fromJson(jsonReader, JsonObject.class);
						break;
				}

				Map<String, List<String>> headers = result.getHeaders();
				// Server time is synced only when a JSON response is parsed successfully.
				gdk.syncWithServerTime(getDateHeader(headers));

				// re-construct GpNetworkResponse
				result = new GpNetworkResponse(responseObj, headers);
			} else {
				String text = "";
				// The "\A" delimiter returns the whole remaining body as one token, and that body
				// becomes the exception message.
				Scanner s = new Scanner(reader).useDelimiter("\\A");
				if (s.hasNext())
					text = s.next();
				throw new SdkNetworkException(text);
			}
		} catch (SdkNetworkException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new SdkNetworkException(t);
		} finally {
			// The connection is closed on every path. By this point the body has been fully read
			// into JSON or into the error text.
			closeConnection();
		}
		return result;
	}

	/**
	 * Similar to {@link GpRequest#blockThreadGetResponse()} but will
	 * return a pojo representation of the response using the
	 * {@link GpCallbackApi#processAndSerializeResponse(GpNetworkResponse)}
	 * method.
	 *
	 * @return
	 * @throws SdkNetworkException
	 */
	public T blockAndParseObject()
		throws SdkNetworkException {
		T lastResponse = null;
		// Unlike blockThreadGetResponse, no signature header is added here.
		connection.addRequest(this);

		try {
			GpNetworkResponse result = connection.blockAndGetStream();
			Map<String, List<String>> headers = result.getHeaders();

			if (!isGenericRequest) {
				gdk.syncWithServerTime(getDateHeader(headers));
			}

			final GpCallbackApi<T> callback = getCallback();
			if (callback != null) {
				// Anything the callback needs from the response or its stream must be taken within
				// this call, because closeConnection runs right after it returns.
				lastResponse = callback.processAndSerializeResponse(result);
			}
		} catch (Throwable t) {
			if (t instanceof SdkNetworkException)
				throw (SdkNetworkException) t;
			throw new SdkNetworkException(t);
		} finally {
			closeConnection();
		}
		return lastResponse;
	}

	/**
	 * Extract the first json object from a json array response.
	 */
	private static JsonObject getJsonObject(JsonArray jsonArr)
		throws SdkNetworkException {

		if (jsonArr == null) throw new SdkNetworkException("Json array in response is missing");
		if (jsonArr.size() < 1) throw new SdkNetworkException("Json array in response is empty");

		JsonElement elem = jsonArr.get(0);

		if (!elem.isJsonObject())
			throw new SdkNetworkException("Element in json array is not a json object");

		return elem.getAsJsonObject();
	}

	/**
	 * Extract a date header from the header as part of
	 * synchronizing the local time with the servers time
	 */
	private static String getDateHeader(Map<String, List<String>> headers) {
		// Only the exact keys "date" and "Date" are checked; any other casing yields null. The
		// first value is used.
		if (!headers.containsKey("date") && !headers.containsKey("Date"))
			return null;

		List<String> dateList = headers.get("date");
		if (dateList == null || dateList.isEmpty())
			dateList = headers.get("Date");

		if (dateList == null || dateList.isEmpty())
			return null;

		return dateList.get(0);
	}

	public GpRequest makeGeneric() {

		// note: this must occur prior to the threading task because
		// blockAndParseObject() either closes stream or adds it to
		// stream manager else this object tries to make the request
		// assuming it's json.
		isGenericRequest = true;

		WelsavelSdk.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// block for the response
					final T parsed = blockAndParseObject();

					// A callback that returns null therefore always ends in onError, never
					// onComplete.
					if (parsed == null)
						throw new SdkNetworkException("Unable to parse response");

					//finally send the whole show over to the ui thread
					UiThreadUtil.post(new Runnable() {
						@Override
						public void run() {
							// The callback is fetched again on the UI thread, so if it was
							// collected in the meantime, completion is silently dropped.
							GpCallbackApi<T> cb = getCallback();
							if (cb == null)
								return;

							try {
								cb.onComplete(parsed);
							} catch (final Throwable t) {
								postError(new Exception(t));
							}
						}
					});
				} catch (final Exception ex) {
					postError(ex);
				} catch (final Throwable t) {
					postError(new SdkNetworkException(t));
				}
			}
		});
		return this;
	}

	protected void postError(final Exception ex) {
		//posting optional callback task on parent thread
		final GpCallbackApi<T> callback = getCallback();

		// With no callback, the error only reaches the stack trace.
		if (callback == null) {
			ex.printStackTrace();
			return;
		}

		UiThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The error code is always -1; the detail is carried in the exception.
					callback.onError(-1, ex.getMessage(), ex);
				} catch (final Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	public void closeConnection() {
		try {
			connection.close();
		} catch (Throwable t) {
			WelsavelSdk.getLogger().e(TAG, t.getMessage(), t);
			t.printStackTrace();
		}
	}

	public void cancel() {
		this.connection.cancel();
	}

	public GpRequest<T> setConnection(GpNetwork.ConnectionApi conn) {
		// A null connection is ignored and the current one is kept.
		if (conn == null)
			return this;

		this.connection = conn;
		return this;
	}

	/**
	 * Get the callback for this request.
	 *
	 * @return
	 */
	public GpCallbackApi<T> getCallback() {
		return callBackRef.get();
	}

	public GpRequestBatchService.Validator getRequestValidator() {
		return this.validator;
	}

	/**
	 * Used for batching service.
	 *
	 * @param validator
	 * @return
	 */
	public GpRequest<T> setRequestValidator(GpRequestBatchService.Validator validator) {
		this.validator = validator;
		return this;
	}

	public MethodType getMethodType() {
		return this.methodType;
	}

	public GdkCoreService getCoreService() {
		return this.coreService;
	}

	public Context getAppContext() {
		return this.appContext;
	}

	/**
	 * Note: this is just a convenience method. It only
     * TRIES to set the method to something valid. It
     * should be used carefully.
	 *
	 * @param method
	 * @return
	 */
	public GpRequest<T> setHttpMethodType(String method) {
		// Anything other than "get" in any case, including null, becomes POST.
		if ("get".equalsIgnoreCase(method))
			methodType = MethodType.GET;
        else
        	methodType = MethodType.POST;

		return this;
	}

	public GpRequest<T> setMethodType(MethodType type) {
		methodType = type;
		return this;
	}

	public GpRequest<T> setScheme(String scheme) {
		// Null becomes "" so that getUrl never prints "null".
		strScheme = (scheme == null) ? "" : scheme;
		return this;
	}

	public GpRequest<T> setHost(String host) {
		strHost = (host == null) ? "" : host;
		return this;
	}

	public GpRequest<T> setQueryString(String queryStr) {
		// The parameters are cleared first, so a null or empty string leaves the query empty.
		queryStringBuilder.clear();

		if (TextUtils.isEmpty(queryStr))
			return this;

		queryStringBuilder.parse(queryStr);
		return this;
	}

	public GpRequest<T> addQueryParameter(String key, String value) {
		queryStringBuilder.addField(key, value);
		return this;
	}

	public GpRequest<T> removeQueryField(String key) {
		queryStringBuilder.removeField(key);
		return this;
	}

	/**
	 * For example client 12, platform 2, release 5 and type "search" give "/mobile/12/2/5/search".
	 * Locale.US keeps the digits ASCII, and a null request type is printed as "null".
	 */
	protected synchronized void formatPathBuildQueryString(
		StringBuilder stringBuilder,
		Formatter formatter) {

		// formats the path as
		// /mobile/clientid/platform/releaseNumber/requestType
		formatter.format(
			"%s/%d/%d/%d/%s",
			PATH_API,
			coreService.getClientId(),
			coreService.getPlatformId(),
			coreService.getReleaseId(),
			requestType
		);

		//if request is a post then we don't need to do the following
		if (methodType == MethodType.POST)
			return;

		//only needs to be added once
		if (addedDefaultQueryParameters)
			return;

		// The flag is set only on a GET build, so device_id is added at most once, even though
		// both getPath variants call this method.
		addedDefaultQueryParameters = true;

		if (coreService.willAddDeviceIdForRequest(requestType)) {
			queryStringBuilder
				.addField(
					"device_id",
					coreService.getDeviceID()
				);
		}
	}

	public synchronized String getPath() {
		StringBuilder strBuilder = new StringBuilder();
		Formatter formatter = new Formatter(strBuilder, Locale.US);

		formatPathBuildQueryString(strBuilder, formatter);

		if (methodType != MethodType.GET)
			return strBuilder.toString();

		return strBuilder.append(queryStringBuilder.buildUrlEncoded()).toString();
	}

	public synchronized String getPathNotUrlEncoded() {
		StringBuilder strBuilder = new StringBuilder();
		Formatter formatter = new Formatter(strBuilder, Locale.US);

		formatPathBuildQueryString(strBuilder, formatter);

		if (methodType != MethodType.GET)
			return strBuilder.toString();

		return strBuilder.append(queryStringBuilder.build()).toString();
	}

	public GpRequest<T> setWillSignRequest(boolean willSign) {
		willSignRequest = willSign;
		return this;
	}

	public boolean willSignRequest() {
		// True if either the local flag or the config asks for signing.
		return willSignRequest || coreService.willSignRequest();
	}

	/**
	 * Tries to set the url directly. However,
	 * if this is set then the request when made
	 * will ignore scheme, host, and all query
	 * string data when building the specified
	 * url. It is up to the caller to ensure the url
	 * is properly URL encoded, etc.
	 *
	 * @param url
	 * @return
	 */
	public GpRequest<T> setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getUrl() {
		final String urlOverride = url;

		if (!TextUtils.isEmpty(urlOverride))
			return urlOverride;

		return String.format("%s://%s%s", strScheme, strHost, getPath());
	}

	/**
	 * Set the RequestType key for this request in {@link GpRequest#REQUEST_TYPE_KEY}
	 *
	 * @param requestType The new value to set into the RequestType key
	 */
	public GpRequest<T> setRequestType(String requestType) {
		this.requestType = requestType;
		return this;
	}

	public String getRequestType() {
		return this.requestType;
	}

	/**
	 * Set the callback for this request.
	 *
	 * @param callback
	 * @return
	 */
	public GpRequest<T> setGpCallback(GpCallbackApi<T> callback) {
		// Passing null clears the callback.
		callBackRef = new WeakReference<>(callback);
		return this;
	}

	/**
	 * This appends to the same payload array each time it is called; getOutgoingPayload's cache
	 * keeps it to one call. request_type overwrites any element with the same key.
	 */
	protected JsonArray constructJsonPayload() {
		payload.add(infoPacket);
		requestPacket.addProperty(REQUEST_TYPE_KEY, requestType);
		payload.add(requestPacket);
		return payload;
	}

	public byte[] getOutgoingPayload() {
		// For generic requests the bytes are returned as set, possibly null, and no JSON body is
		// built.
		if (isGenericRequest)
			return bytePayload;

		// Once cached, later addElement, setInfoPacket or setGeoCoordinates calls are not
		// reflected in the body or in a POST signature.
		if (bytePayload != null)
			return bytePayload;

		bytePayload = constructJsonPayload().toString().getBytes(CHARSET_UTF_8);
		return bytePayload;
	}

	public GpRequest<T> setBytePayload(byte[] payload) {
		this.bytePayload = payload;
		return this;
	}

	public JsonObject getDefaultInfoPacket() {
		final JsonObject result = new JsonObject();
		coreService.addInfoPacketFields(result);
		return result;
	}

	public JsonObject getInfoPacket() {
		return infoPacket;
	}

	public GpRequest<T> setInfoPacket(JsonObject packet) {
		infoPacket = packet;
		return this;
	}

	public GpRequest<T> setGeoCoordinates(double lat, double lng) {
		// This does nothing after setInfoPacket(null).
		if (infoPacket == null)
			return this;

		infoPacket.addProperty("latitude", lat);
		infoPacket.addProperty("longitude", lng);
		return this;
	}

	/**
	 * Retrieves the signature for this request.
	 *
	 * @return empty string if will not sign request
	 */
	public String getSignature() {
		if (!willSignRequest)
			return "";

		// GET signs the unencoded path and query; POST signs the body bytes, which also fixes and
		// caches the payload.
		byte[] data = (methodType == MethodType.GET)
			? getPathNotUrlEncoded().getBytes(CHARSET_UTF_8)
			: getOutgoingPayload();

		return coreService.encodeSignature(data);
	}

	public GpRequest<T> addOutGoingHeader(String key, String value) {
		// An empty key or value is ignored.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
			return this;

		List<String> values = outHeaders.containsKey(key)
			? outHeaders.get(key)
			: new ArrayList<String>();

		if (!outHeaders.containsKey(key))
			outHeaders.put(key, values);

		values.add(value);
		return this;
	}

	public Map<String, List<String>> getOutGoingHeaders() {
		Map<String, List<String>> result = new LinkedHashMap<>();
		if (outHeaders.isEmpty())
			return result;

		// Both the map and each value list are copied, so callers cannot change outHeaders.
		for (Map.Entry<String, List<String>> kv : outHeaders.entrySet())
			result.put(kv.getKey(), new ArrayList<>(kv.getValue()));

		return result;
    }

	public boolean isGenericRequest() {
		return isGenericRequest;
	}

	public void setIsGenericRequest(boolean isGenericRequest) {
		this.isGenericRequest = isGenericRequest;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	//========================
	// Json Request Packet Building
	//========================

	/**
	 * This will return the json element so it can be
	 * manipulated however makes sense. REMINDER: you can
	 * cast the element to whatever it is expected to be
	 * e.g. getElement("name").getAsJsonObject();
	 *
	 * @param key - the lookup key
	 * @return
	 */
	public JsonElement getElement(String key) {
		return requestPacket.get(key);
	}

	public JsonElement removeElement(String key) {
		return requestPacket.remove(key);
	}

	public GpRequest<T> addElement(String key, JsonElement elem) {
		requestPacket.add(key, elem);
		return this;
	}

	public GpRequest<T> addElement(String key, Boolean elem) {
		requestPacket.addProperty(key, elem);
		return this;
	}

	/**
	 * @param key
	 * @param elem a character is a string of length 1 so store it as a string
	 * @return
	 */
	public GpRequest<T> addElement(String key, Character elem) {
		requestPacket.addProperty(key, elem);
		return this;
	}

	public GpRequest<T> addElement(String key, Number elem) {
		requestPacket.addProperty(key, elem);
		return this;
	}

	public GpRequest<T> addElement(String key, String value) {
		requestPacket.addProperty(key, value);
		return this;
	}

	public GpRequest<T> addElement(String key, String... value) {
		JsonArray array = new JsonArray();
		for (String elem : value)
			array.add(new JsonPrimitive(elem));

		requestPacket.add(key, array);
		return this;
	}

	@Deprecated
	public GpRequest<T> addElement(String key, List<Object> elem) {
		final Gson gson = new Gson();

		//transform it in to a serialized json object
		JsonElement jsonObject = gson.toJsonTree(elem, JsonTool.LIST_TYPE_TOKEN);

		//insert in to the main json object with the set key
		requestPacket.add(key, jsonObject);
		return this;
	}

	@Deprecated
	public GpRequest<T> addElement(String key, Map<String, Object> elem) {
		final Gson gson = new Gson();

		//transform it in to a serialized json object
		JsonElement jsonObject = gson.toJsonTree(elem, JsonTool.MAP_TYPE_TOKEN);

		//insert in to the main json object with the set key
		requestPacket.add(key, jsonObject);
		return this;
	}

	/**
	 * This method is NOT needed and should not be used.
	 *
	 * @param obj
	 */
	@Deprecated
	public void setStrongRef(Object obj) {
		strongRef = obj;
	}
}
