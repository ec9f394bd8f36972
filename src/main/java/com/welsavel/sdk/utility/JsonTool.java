/*
 * Static helpers that read typed values out of a Gson JsonObject by key, and convert between JSON
 * text, JsonElements and String/Object maps. Each getter takes a default that it returns when the
 * object is null, the key is empty or absent, or the member has the wrong JSON kind. Most typed
 * getters go through getJsonPrimitive, so a member written as JSON null, or a nested object or
 * array, also yields the default. There is no shared mutable state: every conversion builds its
 * own Gson, and every date lookup builds its own formatter.
 */
package com.welsavel.sdk.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpLog;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class JsonTool {

    /**
     * Runtime type of List<Object>, captured through an anonymous TypeToken subclass because
     * generic type arguments are erased at runtime.
     */
    public final static Type LIST_TYPE_TOKEN = new TypeToken<List<Object>>() { }.getType();
    /**
     * Tells Gson to build or read a Map<String, Object>; jsonObjectToMap, dictionaryToJsonElement
     * and stringToMap all use it.
     */
    public final static Type MAP_TYPE_TOKEN = new TypeToken<Map<String, Object>>() { }.getType();

    //region -- Get primitive JsonElement's --

    public static @Nullable JsonElement getJsonElement(final JsonObject json, final String key) {
        return getJsonElement(json, key, null);
    }

    /**
     * Returns the raw member, whatever its JSON kind. A member written as JSON null comes back as
     * JsonNull, not as the default, because has() is true for it.
     */
    public static JsonElement getJsonElement(final JsonObject json, final String key, final JsonElement defaultElement) {
        if (null != json && !TextUtils.isEmpty(key) && json.has(key)) {
            return json.get(key);
        }

        return defaultElement;
    }

    public static @Nullable BigInteger getBigIntegerOrNull(final JsonObject json, final String key) {
        return getBigInteger(json, key, null);
    }

    public static BigInteger getBigInteger(final JsonObject json, final String key, final BigInteger defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive) {
            return defaultValue;
        }

        // getAsBigInteger parses the primitive's text, so the numeric string "123" is accepted.
        // "1.5", "abc" or a boolean throw NumberFormatException, which falls back to the default.
        try {
            return primitive.getAsBigInteger();
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static @Nullable String getStringOrNull(final JsonObject json, final String key) {
        return getString(json, key, null);
    }

    public static String getStringOrEmpty(final JsonObject json, final String key) {
        return getString(json, key, "");
    }

    public static String getString(final JsonObject json, final String key, final String defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive) {
            return defaultValue;
        }

        // Any primitive is turned into text: the number 5 gives "5" and true gives "true". Only
        // absent, JSON null, object or array members take the default.
        return primitive.getAsString();
    }

    public static @Nullable Number getNumberOrNull(final JsonObject json, final String key) {
        return getNumber(json, key, null);
    }

    public static Number getNumber(final JsonObject json, final String key, final Number defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        // isNumber is false for numeric strings, so a member holding "5" as a string yields the
        // default here, unlike getString or getStringAsDouble.
        if (null == primitive || !primitive.isNumber()) {
            return defaultValue;
        }

        return primitive.getAsNumber();
    }

    public static @Nullable Integer getIntOrNull(final JsonObject json, final String key) {
        return getInt(json, key, null);
    }

    public static Integer getIntOrZero(final JsonObject json, final String key) {
        return getInt(json, key, 0);
    }

    public static Integer getInt(final JsonObject json, final String key, final Integer defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive || !primitive.isNumber()) {
            return defaultValue;
        }

        // getAsInt narrows the number instead of rejecting it, so 3.7 gives 3 rather than the
        // default.
        return primitive.getAsInt();
    }

    public static @Nullable Long getLongOrNull(final JsonObject json, final String key) {
        return getLong(json, key, null);
    }

    public static Long getLongOrZero(final JsonObject json, final String key) {
        return getLong(json, key, 0L);
    }

    public static Long getLong(final JsonObject json, final String key, final Long defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive || !primitive.isNumber()) {
            return defaultValue;
        }

        return primitive.getAsLong();
    }

    public static @Nullable Boolean getBooleanOrNull(final JsonObject json, final String key) {
        return getBoolean(json, key, null);
    }

    public static Boolean getBoolean(final JsonObject json, final String key, final Boolean defaultValue) {
        if (null == json || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }

        final JsonElement element = json.get(key);
        // Checks the element directly rather than through getJsonPrimitive, with the same effect:
        // JSON null, objects and arrays give the default.
        if (element.isJsonNull() || !element.isJsonPrimitive()) {
            return defaultValue;
        }

        final JsonPrimitive primitive = element.getAsJsonPrimitive();
        // Matching on the text lets string members such as "YES" or "False" count as booleans,
        // case-insensitively. Numbers such as 1 or 0 match neither pair and end at the default.
        final String checkValue = primitive.getAsString();

        if ("true".equalsIgnoreCase(checkValue) || "yes".equalsIgnoreCase(checkValue)) {
            return true;
        }
        if ("false".equalsIgnoreCase(checkValue) || "no".equalsIgnoreCase(checkValue)) {
            return false;
        }

        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }

        return defaultValue;
    }

    public static @Nullable Float getFloatOrNull(final JsonObject json, final String key) {
        return getFloat(json, key, null);
    }

    public static Float getFloatOrZero(final JsonObject json, final String key) {
        return getFloat(json, key, 0.0f);
    }

    public static Float getFloat(final JsonObject json, final String key, final Float defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive || !primitive.isNumber()) {
            return defaultValue;
        }

        // Numeric members only, as in getNumber; a string such as "2.5" gives the default.
        return primitive.getAsFloat();
    }

    public static @Nullable Double getDoubleOrNull(final JsonObject json, final String key) {
        return getDouble(json, key, null);
    }

    public static Double getDoubleOrZero(final JsonObject json, final String key) {
        return getDouble(json, key, 0.0d);
    }

    public static Double getDouble(final JsonObject json, final String key, final Double defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive || !primitive.isNumber()) {
            return defaultValue;
        }

        return primitive.getAsDouble();
    }

    /**
     * Shared lookup behind most typed getters. A null object, an empty or missing key, or a member
     * that is JSON null, an object or an array all return the default.
     */
    public static JsonPrimitive getJsonPrimitive(final JsonObject json, final String key, final JsonPrimitive defaultValue) {
        if (null == json || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }

        final JsonElement dataElement = json.get(key);
        if (!dataElement.isJsonPrimitive()) {
            return defaultValue;
        }

        return dataElement.getAsJsonPrimitive();
    }

    public static @Nullable JsonPrimitive getJsonPrimitive(final JsonObject json, final String key) {
        return getJsonPrimitive(json, key, null);
    }
    //endregion

    //region -- Get JsonObject --

    public static @Nullable JsonObject getJsonObject(final JsonObject json, final String key) {
        return getJsonObject(json, key, null);
    }

    public static @Nullable JsonObject getJsonObject(final JsonObject json, final String key, final JsonObject defaultValue) {
        if (null == json || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }

        final JsonElement dataElement = json.get(key);
        // JSON null and any non-object value give the default, so getAsJsonObject below is never
        // reached with the wrong kind.
        if (!dataElement.isJsonObject()) {
            return defaultValue;
        }

        return dataElement.getAsJsonObject();
    }
    //endregion

    //region -- Get JsonArray --

    public static @Nullable JsonArray getJsonArray(final JsonObject json, final String key) {
        return getJsonArray(json, key, null);
    }

    public static @Nullable JsonArray getJsonArray(final JsonObject json, final String key, final JsonArray defaultValue) {
        if (null == json || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }

        final JsonElement arrayElement = json.get(key);
        // Same rule as getJsonObject: a JSON null or a non-array member gives the default.
        if (!arrayElement.isJsonArray()) {
            return defaultValue;
        }

        return arrayElement.getAsJsonArray();
    }
    //endregion

    public static String getFirstStringFromArray(final JsonObject json, final String key, final String defaultValue) {
        final JsonArray array = getJsonArray(json, key);
        if (null == array || array.size() < 1) {
            return defaultValue;
        }

        final JsonElement element = array.get(0);
        if (!element.isJsonPrimitive()) {
            return defaultValue;
        }

        final String result = element.getAsString();
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        }

        return result;
    }

    /**
     * Accepts either a bare primitive or an array, so "a" and ["a","b"] both give "a". Unlike
     * getFirstStringFromArray, an empty string is returned as is rather than replaced by the
     * default.
     */
    public static String getFirstFromStringOrArray(final JsonObject json, final String key, final String defaultValue) {
        if (null == json || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }

        final JsonElement element = json.get(key);

        if (element.isJsonArray()) {
            final JsonArray arrayElement = element.getAsJsonArray();
            if (arrayElement.size() < 1) {
                return defaultValue;
            }

            final JsonElement firstElement = arrayElement.get(0);
            if (!firstElement.isJsonPrimitive()) {
                return defaultValue;
            }

            return firstElement.getAsString();
        } else if (element.isJsonPrimitive()) {
            return element.getAsString();
        } else {
            return defaultValue;
        }
    }

    public static @Nullable Map<String, Object> getDictionary(final JsonObject json,
                                                              final String key,
                                                              final Map<String, Object> defaultValue) {
        final JsonObject dictionary = getJsonObject(json, key);
        if (null == dictionary) {
            return defaultValue;
        }

        // If the Gson conversion fails this returns null, not defaultValue; defaultValue only
        // covers a missing or non-object member.
        return jsonObjectToMap(dictionary);
    }

    public static @Nullable Map<String, Object> getDictionary(final JsonObject json, final String key) {
        return getDictionary(json, key, null);
    }

    /**
     * Converts a JsonObject to a String/Object map.
     * @param jsonObject The {@link JsonObject} to convert.
     * @return A map of String/Object pairs from the JsonObject, or null if it could not be converted.
     */
    public static @Nullable Map<String, Object> jsonObjectToMap(final JsonObject jsonObject) {
        Map<String, Object> map = null;

        try {
            // Gson's default handling of Object values turns nested objects into maps, arrays into
            // lists and numbers into Double, so {"n":5} gives n mapped to 5.0. Any failure, Errors
            // included, is swallowed without logging, unlike the other converters here.
            map = new Gson().fromJson(jsonObject, MAP_TYPE_TOKEN);
        } catch (Throwable ignored) { }

        return map;
    }

    /**
     * The target type is chosen by the first non-whitespace character. Null, empty or malformed input gives an
     * empty JsonObject.
     */
    public static @NonNull JsonElement stringToElement(final String dataString) {
        try {
            if (TextUtils.isEmpty(dataString))
                return new JsonObject();

            // Trimming only picks the branch; the untrimmed string is what gets parsed. "[1,2]"
            // gives a JsonArray and "42" a JsonPrimitive.
            if (dataString.trim().startsWith("{"))
                return new Gson().fromJson(dataString, JsonObject.class);
            else if (dataString.trim().startsWith("["))
                return new Gson().fromJson(dataString, JsonArray.class);
            else
                return new Gson().fromJson(dataString, JsonPrimitive.class);
        } catch(JsonSyntaxException ex) {
            GpLog.logStackTrace(ex);
            return new JsonObject();
        }
    }

    public static @Nullable JsonObject stringToJsonObject(final String jsonData) {
        try {
            return new Gson().fromJson(jsonData, JsonObject.class);
        } catch(JsonSyntaxException e) {
            // Prints to standard error rather than GpLog, and returns null rather than the empty
            // object that stringToElement gives.
            e.printStackTrace();
            return null;
        }
    }

    public static @NonNull JsonObject elementToJsonObject(final JsonElement element) {
        final JsonObject defaultValue = new JsonObject();
        return elementToJsonObject(element, defaultValue);
    }

    public static @NonNull JsonObject elementToJsonObject(final JsonElement element, final JsonObject defaultValue) {
        // Null and non-object elements, arrays and primitives included, get the supplied default.
        // The one-argument overload passes a fresh empty object, so its result is not null.
        if ((null == element) || !element.isJsonObject())
            return defaultValue;

        return element.getAsJsonObject();
    }

    @NonNull
    public static JsonElement dictionaryToJsonElement(final @Nullable Map<String, Object> data) {
        return dictionaryToJsonElement(data, new JsonObject());
    }

    public static JsonElement dictionaryToJsonElement(final @Nullable Map<String, Object> data,
                                                      final JsonElement defaultValue) {
        // A null map gives the default; the one-argument overload passes a new empty JsonObject.
        if (null == data)
            return defaultValue;

        final Gson gson = new Gson();
        final JsonElement jsonElement;
        try {
            // With the declared value type Object, Gson picks an adapter from each value's runtime
            // class. A value it cannot serialize is logged, and the default is returned.
            jsonElement = gson.toJsonTree(data, MAP_TYPE_TOKEN);
        } catch (Throwable ex) {
            GpLog.logStackTrace(ex);
            return defaultValue;
        }

        return jsonElement;
    }

    public static @Nullable Map<String, Object> stringToMap(final String dataString) {
        Map<String, Object> map = null;

        try {
            // Malformed text is logged and leaves map null. Numbers come back as Double, as in
            // jsonObjectToMap.
            map = new Gson().fromJson(dataString, MAP_TYPE_TOKEN);
        } catch (Throwable ex) {
            GpLog.logStackTrace(ex);
        }

        return map;
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat keeps mutable parse state and
     * is not thread-safe. The pattern expects whole seconds followed by a numeric offset such as
     * +0100. Locale.US keeps parsing the same whatever the device locale.
     */
    public static @NonNull SimpleDateFormat buildIso860Formatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }

    public static @Nullable Date getISO861Date(final JsonObject json,
                                               final String key,
                                               final Date defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive)
            return defaultValue;

        try {
            final String dateString = primitive.getAsString();
            final SimpleDateFormat iso861Formatter = buildIso860Formatter();
            // A string that does not fit the pattern throws ParseException, which is logged, and
            // the default is returned.
            return iso861Formatter.parse(dateString);
        } catch (Throwable ex) {
            GpLog.logStackTrace(ex);
            return defaultValue;
        }

    }

    /**
     * Unlike getDouble, this accepts numbers stored as strings: "2.5" and 2.5 both give 2.5. An
     * empty string gives the default, and text such as "abc" is logged and gives the default.
     */
    public static @Nullable Double getStringAsDouble(final JsonObject json,
                                                     final String key,
                                                     final Double defaultValue) {
        final JsonPrimitive primitive = getJsonPrimitive(json, key);
        if (null == primitive)
            return defaultValue;

        try {
            final String stringValue = primitive.getAsString();
            if (TextUtils.isEmpty(stringValue))
                return defaultValue;

            return Double.parseDouble(stringValue);
        } catch (Throwable ex) {
            GpLog.logStackTrace(ex);
            return defaultValue;
        }
    }

    /**
     * A key present with a non-String value makes the cast throw ClassCastException, which is
     * caught to return the default. A key present with a null value returns null, not the default.
     */
    public static String getStringFromMap(final Map<String, Object> map, final String key, final String defaultValue) {
        if ((null == map) || !map.containsKey(key))
            return defaultValue;

        String value;
        try {
            value = (String)map.get(key);
        } catch(Throwable ex) {
            value = defaultValue;
        }

        return value;
    }
}
