/*
 * Holds a JSON response as a flat map from key to decoded value and offers typed getters. Each
 * getter returns the caller's default for an empty key, a missing or null value, or a value of the
 * wrong type. The nested adapters convert between JSON and this map: deserialize copies a parsed
 * object's entries into a new response, and serialize writes the map back out. Entries are only
 * ever added, so repeated calls to setIncomingRespMap merge maps and overwrite duplicate keys
 * rather than replacing the whole map.
 */
package com.welsavel.sdk.network.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/***
 * The class SdkGsonDefaultResponse
 *
 * Defines a few default methods to help deserialize a json response.
 *
 */
@Deprecated
public class SdkGsonDefaultResponse extends SdkAbsGsonResponse {
    private static final String TAG = SdkGsonDefaultResponse.class.getSimpleName();
    /**
     * This field is never reassigned, and getIncomingRespMap returns it directly rather than a
     * copy.
     */
    private HashMap<String, Object> incomingRespMap = new HashMap<String, Object> ();

    /**
     * The anonymous subclass keeps the generic HashMap<String, Object> type at runtime so Gson can
     * target it.
     */
    static final TypeToken<HashMap<String, Object>> RESP_MAP_TYPE_TOKEN;
    static {
        RESP_MAP_TYPE_TOKEN = new TypeToken<HashMap<String, Object>> () {};
    }

    protected Map<String, Object> getIncomingRespMap() {
        return incomingRespMap;
    }

    void setIncomingRespMap(Map<String, Object> sourceMap) {

        // A null or empty source leaves the current entries unchanged.
        if (sourceMap != null && sourceMap.size() > 0) {
            incomingRespMap.putAll(sourceMap);
        }
    }

    public Object get(String key, Object defaultValue) {
        // An empty key returns the default without a lookup, and a key stored with a null value
        // also yields the default.
        Object value = (!SdkUtils.isNullOrEmpty(key) ? (Object) incomingRespMap.get(key) : defaultValue);
        return value != null ? value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        String value = null;
        if (SdkUtils.isNullOrEmpty(key)) {
            value = defaultValue;
        } else {
            try {
                // A non-String value throws ClassCastException, which is logged and replaced by
                // the default.
                value = (String) incomingRespMap.get(key);
            } catch (Exception x) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get String for key '"
                        + key + "': " + x.getMessage(), x);
                value = defaultValue;
            }
        }

        // An empty string counts as absent, so a key mapped to "" returns defaultValue.
        return (!SdkUtils.isNullOrEmpty(value)) ? value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        int value;
        Integer tmpValue = null;

        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // The cast accepts only an Integer; a stored Double 3.0 or a Long 3 fails, is
                // logged, and leaves tmpValue null.
                tmpValue = (Integer) incomingRespMap.get(key);
            } catch (Exception x) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get int for key '"
                        + key + "': " + x.getMessage(), x);
            }
        }

        // A null tmpValue means the key was missing, null or of the wrong type, and in each case
        // the default is returned.
        value = (tmpValue != null) ? tmpValue.intValue() : defaultValue;

        return value;
    }

    public long getLong(String key, long defaultValue) {
        long value;
        Long tmpValue = null;

        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // Only a stored Long passes; an Integer 5 fails the cast and gives defaultValue.
                tmpValue = (Long) incomingRespMap.get(key);
            } catch (Exception x) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get long for key '"
                        + key + "': " + x.getMessage(), x);
            }
        }

        value = (tmpValue != null) ? tmpValue.longValue() : defaultValue;

        return value;
    }

    public double getDouble(String key, double defaultValue) {
        double value;
        Double tmpValue = null;

        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // Only a stored Double passes; an Integer 2 is not widened and gives defaultValue.
                tmpValue = (Double) incomingRespMap.get(key);
            } catch (Exception x) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get double for key '"
                        + key + "': " + x.getMessage(), x);
            }
        }

        value = (tmpValue != null) ? tmpValue.doubleValue() : defaultValue;

        return value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        boolean value;
        Boolean tmpValue = null;

        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // Only a stored Boolean passes; the string "true" fails the cast and gives
                // defaultValue.
                tmpValue = (Boolean) incomingRespMap.get(key);
            } catch (Exception x) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get boolean for key '"
                        + key + "': " + x.getMessage(), x);
            }
        }

        value = (tmpValue != null) ? tmpValue.booleanValue() : defaultValue;

        return value;
    }

    public JsonArray getJsonArray(String key) {
        return null;
    }

    /**
     * @deprecated Always returns null.
     */
    @Deprecated()
    public JsonObject getJsonObject(String key) {
        return null;
    }

    public static abstract class AbstractGsonDefaultResponseTypeAdapter<T extends SdkGsonDefaultResponse> extends AbsGsonTypeAdapter<T> {

        protected AbstractGsonDefaultResponseTypeAdapter() {
        }

        /**
         * Used to set the incoming Map into the gsonresp parameter.
         * The two will not be the same instance. Content only.
         */
        protected void setIncomingResponseMap(T gsonResp, JsonElement jsonEle, Type type,
                JsonDeserializationContext context) {
            // A null response or element leaves the response unchanged.
            if(gsonResp == null || jsonEle == null){
                return;
            }

            // Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
            // object, such as a top-level array.
            JsonObject jsonObj = jsonEle.getAsJsonObject();

            setIncomingResponseMap(gsonResp, jsonObj, type, context);
        }

        /**
         * Used to set the incoming Map into the gsonresp parameter.
         * The two will not be the same instance. Content only.
         */
        protected void setIncomingResponseMap(T gsonResp, JsonObject jsonObj, Type type,
                JsonDeserializationContext context) {

            if(gsonResp == null || jsonObj == null){
                return;
            }
            // The object is decoded into a fresh map whose contents setIncomingRespMap copies in,
            // so the response never holds the decoded map instance itself.
            gsonResp.setIncomingRespMap(GsonParserUtils.<HashMap<String, Object>> deserialize(
                    (context), jsonObj, RESP_MAP_TYPE_TOKEN.getType()));
        }

        /***
         * Creates a jsonElement from the incoming SdkGsonDefaultResponse
         */
        protected JsonElement marshalDefaultResponse(T gsonResp, Type type, JsonSerializationContext context) {
            //Pass in the map
            JsonElement resultElement = GsonParserUtils.serialize((context),
                    gsonResp.getIncomingRespMap(), RESP_MAP_TYPE_TOKEN.getType());
            // Only the map is written out, so any fields a subclass adds do not appear in the
            // result.
            return resultElement;
        }

    }

    public static class SdkGsonTypeAdapter extends AbstractGsonDefaultResponseTypeAdapter<SdkGsonDefaultResponse> {

        @Override
        public SdkGsonDefaultResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // A new response for each call keeps entries from earlier payloads out of this one.
            SdkGsonDefaultResponse defResponse = new SdkGsonDefaultResponse();

            setIncomingResponseMap(defResponse, json, typeOfT, context);

            return defResponse;
        }

        @Override
        public JsonElement serialize(SdkGsonDefaultResponse gsonResp, Type type, JsonSerializationContext context) {
            return marshalDefaultResponse(gsonResp, type, context);
        }
    }

}
