package com.welsavel.sdk.network.locationutils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *Class to return a Location Json object after its geocoded with the google geocode api
 * get the latitude and longitude from the object result.
 *
 */
public class LocationRequest {
    private static final String TAG = LocationRequest.class.getSimpleName();
    private static final String url = "https://maps.googleapis.com/maps/api/geocode/json?";
    private static final String address = "address=";
    public static final String postalComponent = "components=postal_code:";
    private final WelsavelSdk context;
    private String apiKey = "&key=";
    private LocationCallback callback;
    private String query;
    private ParamType queryType;
    private String otherComponent;

    /**
     * Creates a request with a callback to return the results.
     *
     * @param sdk            SDK instance to be used to make the request.
     * @param location_query query string to be used to make request with google
     * @param key            google geocode api key
     * @param paramType      Type of query string to be made
     * @param cb             callback to be used to return results
     */
    public LocationRequest(WelsavelSdk sdk,
                           String location_query,
                           String key,
                           ParamType paramType,
                           LocationCallback cb) {
        context = sdk;
        query = location_query;
        queryType = paramType;
        // The key is stored with the '&key=' prefix so it can be appended directly after the query
        // part of the URL.
        apiKey = String.format("%s%s", apiKey, key);
        // A null callback leaves the field null; requests are still sent but nothing is delivered
        // back.
        if (cb != null) {
            callback = cb;
        }
    }

    /**
     * Creates a postal code request without a callback.
     *
     * @param sdk            SDK instance to be used to make the request.
     * @param location_query query string to be used to make request with google
     * @param key            google geocode api key
     */
    public LocationRequest(WelsavelSdk sdk,
                           String location_query,
                           String key) {
        this(sdk, location_query, key, ParamType.POSTAL_CODE, null);
    }

    /**
     * Creates a request with a callback to return the results, using the default SDK instance.
     *
     * @param context        unused, the default SDK instance is used.
     * @param location_query query string to be used to make request with google
     * @param key            google geocode api key
     * @param paramType      Type of query string to be made
     * @param cb             callback to be used to return result, cannot be null.
     *
     * @deprecated Use {@link #LocationRequest(WelsavelSdk, String, String, ParamType, LocationCallback)} instead
     * to prevent unexpected error or use the default instance,
     * {@link #LocationRequest(WelsavelSdk, String, String)}
     */
    @Deprecated
    public LocationRequest(Context context,
                           String location_query,
                           String key,
                           ParamType paramType,
                           LocationCallback cb) {
        // The Context argument is ignored; the default SDK instance is always used.
        this(WelsavelSdk.getDefaultInstance(), location_query, key, paramType, cb);
    }

    /**
     * Allows the LocationQuery to use a different type of Query.
     */
    public void setComponents(String component) {
        if (TextUtils.isEmpty(component)) {
            return;
        }
        queryType = ParamType.CUSTOM_COMPONENT;
        otherComponent = component;
    }

    public void make() {
        // Without an SDK instance nothing is sent and no callback fires.
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(apiKey)) {
            WelsavelSdk.getLogger().e(TAG, "Location Key cannot be null or empty.");
            return;
        }
        if (queryType == ParamType.CUSTOM_COMPONENT) {
            // The custom component is joined to the query with no separator, so it must carry its
            // own "components=" text. With the postal type, query "10001" and key K, the URL ends
            // "json?components=postal_code:10001&key=K".
            makeRequest(url + otherComponent + encodeQuery(query) + apiKey);
        } else if (queryType == ParamType.POSTAL_CODE) {
            makeRequest(url + postalComponent + encodeQuery(query) + apiKey);
        } else {
            // Only the address type turns whitespace into '+'; "1 Main St" becomes "1+Main+St".
            // The stored query is rewritten as well.
            query = query.replaceAll("\\s", "+");
            makeRequest(url + address + encodeQuery(query) + apiKey);
        }
    }

    /**
     * Encodes the query for use in the URL, keeping '+' as the space separator.
     */
    private static String encodeQuery(String s) {
        if (s == null) {
            return s;
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("%2B", "+");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Creates a GpRequest to the Google Geocoding API.
     */
    private void makeRequest(String u) {
        GpRequest<LocationResult> makeRequest = new GpRequest<>(context, "", callback);
        makeRequest.setHttpMethodType("get");
        makeRequest.setUrl(u);
        makeRequest.makeGeneric();
    }


    /**
     * Set api key for google geocode.
     * If the api changes its validity this setter will be used to set a new key.
     */
    public void setApiKey(String apiKey) {
        if (!TextUtils.isEmpty(apiKey)) {
            // This replaces the whole value without adding the '&key=' prefix, so the caller must
            // pass the string exactly as it should appear after the query.
            this.apiKey = apiKey;
        }
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Sets the query type.
     */
    public void setQueryType(ParamType type) {
        // Any type other than POSTAL_CODE, including CUSTOM_COMPONENT and null, becomes ADDRESS;
        // only setComponents selects CUSTOM_COMPONENT.
        if (type == ParamType.POSTAL_CODE) {
            queryType = ParamType.POSTAL_CODE;
        } else {
            queryType = ParamType.ADDRESS;
        }
    }

    public ParamType getQueryType() {
        return queryType;
    }

    /**
     * Sets the query to be use to get location results.
     */
    public void setQuery(String query) {
        if (!TextUtils.isEmpty(query))
            this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Sets the callback to return the Location results.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public LocationCallback getBaseCallback() {
        return callback;
    }

    /**
     * Type of query string used for this request.
     */
    public enum ParamType {
        POSTAL_CODE, ADDRESS, CUSTOM_COMPONENT
    }

    /**
     * Prebuilt type of a callback for this request.
     */
    public static abstract class LocationCallback implements GpCallbackApi<LocationResult> {
        private Gson gson;
        private JsonObject response;

        public LocationCallback() {
            gson = new Gson();
        }

        /**
         * This does nothing by default; subclasses override it to receive the parsed result.
         */
        @Override
        public void onComplete(LocationResult locationResult) {
        }

        @Override
        public JsonObject getJsonResponse() {
            return response;
        }

        @Override
        public LocationResult processAndSerializeResponse(GpNetworkResponse response) {
            LocationResult result = null;
            BufferedReader reader;
            try {
                // The body is decoded as UTF-8. Only UnsupportedEncodingException is caught, which
                // yields null; other exceptions propagate.
                reader = new BufferedReader(new InputStreamReader(response.getInputStream(), "UTF-8"));
                Gson gson = new Gson();
                result = gson
                        .fromJson(gson.newJsonReader(reader), LocationResult.class);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onError(int code, String message, Exception e) {
            // This only logs; subclasses override it to react to failures.
            if (e != null) {
                WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
            } else {
                WelsavelSdk.getLogger().e(TAG, "Network Error.");
            }
        }
    }

}
