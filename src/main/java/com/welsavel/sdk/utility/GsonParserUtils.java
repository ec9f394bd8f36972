/*
 * Reads typed values out of Gson JsonObjects, converts between JSON trees and Java objects, and
 * parses or reformats JSON strings. Most scalar and object getters forward straight to JsonTool.
 * The array, map and date readers here first go through getElementIfPresent, which treats a
 * missing key and an explicit JSON null alike. Failures in deserialize, serialize,
 * getAsStringObjectHashMap and the string parsers are caught and logged through the SDK logger,
 * and the method returns null, an empty map or an empty string instead of throwing. All members
 * are static, and the public constructor throws so that no instance is made.
 */
package com.welsavel.sdk.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.welsavel.sdk.WelsavelSdk;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * This utility class provides convenience methods for working with JSON payload/parsing with Gson.
 * </p>
 * 
 * TODO: phase this class out - it's been replaced by {@link JsonTool}.
 */
@Deprecated
public final class GsonParserUtils
{
	/**
	 * Tag used for the logger calls in this class, except prettyPrintJson, which logs under the
	 * tag its caller passes.
	 */
	private static final String LOG_TAG = "GsonParserUtils";

	//@formatter:off	
	public GsonParserUtils() { throw new UnsupportedOperationException(); }
	//@formatter:on

	public static final Type	STRING_OBJECT_HASHMAP_TYPE	= new TypeToken<Map<String, Object>>()
															{
															}.getType();
	
	/**
	 * Returns null for a null object, a null or empty key, a missing key, or a key mapped to JSON
	 * null, so callers test a single case; any other element, including an empty array or object,
	 * is returned unchanged.
	 */
	@Nullable
	private static JsonElement getElementIfPresent(JsonObject jsonObject, String jsonNode)
	{
		if(jsonObject == null || TextUtils.isEmpty(jsonNode))
		{
			return null;
		}
		
		if(!jsonObject.has(jsonNode))
		{
			return null;
		}
		
		JsonElement element = jsonObject.get(jsonNode);
		
		if(element.isJsonNull())
		{
			return null;
		}
		return element;
	}
	
	/**
	 * This getter and the getters below it forward to JsonTool with the same arguments; where the
	 * caller passes no default, null is supplied as the default.
	 */
	public static JsonElement getAsJsonElement(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getJsonElement(jsonObject, jsonNode);
	}
	
	public static String getAsString(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getString(jsonObject, jsonNode, null);
	}
	
	public static String getAsString(JsonObject jsonObject, String jsonNode, String defaultValue)
	{
		return JsonTool.getString(jsonObject, jsonNode, defaultValue);
	}
	
	public static Long getAsLong(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getLong(jsonObject, jsonNode, null);
	}

	public static @Nullable Long getAsLong(JsonObject jsonObject, String jsonNode, Long defaultVal)
	{
		return JsonTool.getLong(jsonObject, jsonNode, defaultVal);
	}

	/**
	 * Makes the same call as the three-argument getAsLong.
	 */
	public static Long getLongSafe(JsonObject jsonObject, String jsonNode, Long defaultVal)
	{
		return JsonTool.getLong(jsonObject, jsonNode, defaultVal);
	}

	public static Integer getAsInt(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getInt(jsonObject, jsonNode, null);
	}

	public static Integer getAsInt(JsonObject jsonObject, String jsonNode, Integer defaultVal)
	{
		return JsonTool.getInt(jsonObject, jsonNode, defaultVal);
	}

	public static BigInteger getAsBigInt(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getBigInteger(jsonObject, jsonNode, null);
	}

	public static BigInteger getAsBigInt(JsonObject jsonObject, String jsonNode, BigInteger defaultVal)
	{
		return JsonTool.getBigInteger(jsonObject, jsonNode, defaultVal);
	}

	public static Double getAsDouble(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getDouble(jsonObject, jsonNode, null);
	}

	public static Double getAsDouble(JsonObject jsonObject, String jsonNode, Double defaultVal)
	{
		return JsonTool.getDouble(jsonObject, jsonNode, defaultVal);
	}

	public static Boolean getAsBoolean(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getBoolean(jsonObject, jsonNode, null);
	}

	public static Boolean getAsBoolean(JsonObject jsonObject, String jsonNode, Boolean defaultVal)
	{
		return JsonTool.getBoolean(jsonObject, jsonNode, defaultVal);
	}
	
	public static JsonObject getAsJsonObject(JsonObject jsonObject, String jsonNode)
	{
		return JsonTool.getJsonObject(jsonObject, jsonNode);
	}
	
	public static JsonObject getAsJsonObject(JsonObject jsonObject, String jsonNode, JsonObject defaultValue)
	{
		return JsonTool.getJsonObject(jsonObject, jsonNode, defaultValue);
	}
	
	public static JsonObject getAsJsonObject(String json)
	{
		return JsonTool.stringToJsonObject(json);
	}
	
	/**
	 * This overload does not test context; a null context falls through to the Type overload,
	 * which then returns null.
	 */
	public static <T> T deserialize(JsonDeserializationContext context, JsonElement element, Class<T> typeToConvertTo)
	{
		return (element != null && typeToConvertTo != null) ? deserialize(context, element, (Type) typeToConvertTo) : null;
	}
	
	public static <T> T deserialize(JsonDeserializationContext context, JsonElement element, TypeToken<T> typeToConvertTo)
	{
		return (context != null && element != null && typeToConvertTo != null) ? deserialize(context, element, typeToConvertTo.getType()) :
				null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(JsonDeserializationContext context, JsonElement element, Type typeToConvertTo)
	{
		T object = null;
		// Any exception thrown by the context is logged at debug level and null is returned, so a
		// caller cannot tell bad input from a null argument.
		if(context != null && element != null && typeToConvertTo != null)
		{
			try
			{
				object = (T) context.deserialize(element, typeToConvertTo);
			}
			catch(Exception e)
			{
				WelsavelSdk.getLogger().d(LOG_TAG,
						"Caught while trying to un-marshal data to Type \"" + typeToConvertTo + "\":" + e.getMessage());
			}
		}
		
		return object;
	}
	
	public static <T> JsonElement serialize(JsonSerializationContext context, Object object, Class<T> typeToConvertTo)
	{
		return (context != null && object != null && typeToConvertTo != null) ? serialize(context, object, (Type) typeToConvertTo) : null;
	}
	
	public static <T> JsonElement serialize(JsonSerializationContext context, Object object, TypeToken<T> typeToConvertTo)
	{
		return (context != null && object != null && typeToConvertTo != null) ? serialize(context, object, typeToConvertTo.getType()) : null;
	}
	
	public static JsonElement serialize(JsonSerializationContext context, Object object, Type typeToConvertTo)
	{
		JsonElement element = null;
		// Unlike deserialize, a failure here is logged as an error with its stack trace; null is
		// returned both on failure and when any argument is null.
		if(context != null && object != null && typeToConvertTo != null)
		{
			try
			{
				element = context.serialize(object, typeToConvertTo);
			}
			catch(Exception e)
			{
				WelsavelSdk.getLogger().e(LOG_TAG,
						"Caught while trying to marshal data to Type \"" + typeToConvertTo + "\":" + e.getMessage(), e);
			}
		}
		
		return element;
	}
	
	public static JsonArray getAsJsonArray(JsonObject object, String jsonNode)
	{
		return getAsJsonArray(object, jsonNode, null);
	}

	/**
	 * Returns the default when the key is missing, maps to null, or holds something other than an
	 * array; a found array is the instance stored in the object, so changing it changes the
	 * object.
	 */
	public static JsonArray getAsJsonArray(JsonObject object, String jsonNode, JsonArray defaultValue)
	{
		JsonElement element = getElementIfPresent(object, jsonNode);
		if(element != null && element.isJsonArray())
		{
			return element.getAsJsonArray();
		}

		return defaultValue;
	}

	public static void clearJsonArray(JsonArray jsonArray)
	{
		if(jsonArray == null)
		{
			return;
		}
		// Removes the elements one by one through the iterator, emptying the array in place so
		// every holder of the reference sees it empty.
		for(Iterator<JsonElement> it = jsonArray.iterator(); it.hasNext();)
		{
			it.next();
			it.remove();
		}
	}

	@Nullable
	public static List<String> getJsonArrayAsStringList(JsonObject object, String jsonNode)
	{
		List<String> list = null;
		
		JsonArray array = getAsJsonArray(object, jsonNode);

		// A missing or empty array gives null rather than an empty list; a new Gson converts the
		// elements to String.
		if(array != null && array.size() > 0)
		{
			final Type type = new TypeToken<List<String>>(){}.getType();
			list = new Gson().fromJson(array, type);
		}
		
		return list;
	}
	
	public static HashMap<String, Object> getAsStringObjectHashMap(JsonObject object, String jsonNode)
	{
		HashMap<String, Object> map = new HashMap<>();
		JsonElement element = getElementIfPresent(object, jsonNode);
		// Primitives are skipped and leave the map empty; a conversion failure is logged and also
		// leaves it empty. With Object values Gson turns JSON numbers into Double, so {"n":1}
		// yields n = 1.0.
		if(element != null && !element.isJsonPrimitive())
		{
			try
			{
				map.putAll(new Gson().<HashMap<String, Object>> fromJson(element, new TypeToken<HashMap<String, Object>>(){}.getType()));
			}
			catch(Exception e)
			{
				WelsavelSdk.getLogger().e(LOG_TAG,
						"Caught while trying to convert \"" + jsonNode + "\" into a String, Object HashMap: " + e.getMessage(), e);
			}				
		}
		
		return map;
		
	}
	
	public static Date getDate(JsonObject object, String jsonNode)
	{
		return getDate(object, jsonNode, null);
	}
	
	public static Date getDate(JsonObject object, String jsonNode, Date defaultValue)
	{
		JsonElement element = getElementIfPresent(object, jsonNode);
		// A primitive is read as epoch milliseconds, e.g. 1500 gives a Date 1.5 seconds after the
		// epoch; a string primitive is parsed as a long, and if it is not numeric, getAsLong
		// throws an exception that is not caught here.
		return (element != null && element.isJsonPrimitive()) ? new Date(element.getAsLong()) : defaultValue;
	}
	
	@Nullable
	public static <T> JsonElement listToJsonElement(List<T> list)
	{
		JsonElement element = null;
		
		// A null or empty list returns null, not an empty JSON array; a new Gson is built on each
		// call.
		if(list != null && list.size() > 0)
		{
			final Type type = new TypeToken<List<T>>(){}.getType();
			element = new Gson().toJsonTree(list, type);
		}
		
		return element;
	}
	
	@Nullable
	public static <T> JsonElement mapToJsonElement(Map<String, T> map)
	{
		JsonElement element = null;
		
		// Follows the same rule as listToJsonElement: a null or empty map gives null.
		if(map != null && map.size() > 0)
		{
			final Type type = new TypeToken<Map<String, T>>(){}.getType();
			element = new Gson().toJsonTree(map, type);
		}
		
		return element;
	}
	
	public static JsonObject inflateJsonObjectString(String jsonObjectString)
	{
		long startTime = System.currentTimeMillis();
		JsonObject object = null;
		if(!TextUtils.isEmpty(jsonObjectString))
		{
			try
			{
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(jsonObjectString);
				// Text that parses to something other than an object, such as an array, yields
				// null just as a parse error does.
				object = element.isJsonObject() ? element.getAsJsonObject() : null;
			}
			catch(JsonParseException e)
			{
				WelsavelSdk.getLogger().d(LOG_TAG, "caught while trying to inflate JsonObject from String: " + e.getMessage());
			}
		}
		
		// The elapsed time is logged at debug level on every call; toSeconds truncates, so 1500 ms
		// is reported as 1 second.
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		WelsavelSdk.getLogger()
				.d(LOG_TAG,
						"Elapsed time of JsonArray inflation: " + elapsedTime + " ms., or " + TimeUnit.MILLISECONDS.toSeconds(elapsedTime)
								+ " seconds.");
		
		return object;
	}
	
	/**
	 * Inflates a {@link com.google.gson.JsonArray} instance from the provided JSON stringified <code>String</code>.
	 * 
	 * @param jsonArrayString
	 *            the JSON-array-formatted <code>String</code>
	 * @return a {@link com.google.gson.JsonArray} instance, or <code>null</code> if we couldn't inflate one.
	 */
	public static JsonArray inflateJsonArrayString(String jsonArrayString)
	{
		long startTime = System.currentTimeMillis();
		JsonArray jsonArray = null;
		if(!TextUtils.isEmpty(jsonArrayString))
		{
			try
			{
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(jsonArrayString);
				jsonArray = element.isJsonArray() ? element.getAsJsonArray() : null;
			}
			catch(JsonParseException e)
			{
				// Parse errors here are logged as a warning with their stack trace, whereas
				// inflateJsonObjectString logs them at debug level.
				WelsavelSdk.getLogger().w(LOG_TAG, "caught while trying to inflate JsonArray from String: " + e.getMessage(), e);
			}
		}
		
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		WelsavelSdk.getLogger()
				.d(LOG_TAG,
						"Elapsed time of JsonArray inflation: " + elapsedTime + " ms., or " + TimeUnit.MILLISECONDS.toSeconds(elapsedTime)
								+ " seconds.");
		
		return jsonArray;
	}

	public static void prettyPrintJson(String tag, JsonReader reader)
	{
		try
		{
			// Reads the remaining stream from the reader and logs the element's toString form
			// through debugEntire; any failure, including a read error, is logged as a warning and
			// swallowed.
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(reader);
			WelsavelSdk.getLogger().debugEntire(tag, element.toString());
		}
		catch(Exception e)
		{
			WelsavelSdk.getLogger().w(tag, "Caught while attempting to pretty print JSON string: " + e.getMessage(), e);
		}
	}
	
	@NonNull
	public static String beautifyJsonString(String ugly)
	{
		// Null or empty input and any parse failure both return an empty string, so the result is
		// never null.
		if(TextUtils.isEmpty(ugly))
		{
			return "";
		}
		
		String beautifiedJson = "";
		try
		{
			// setPrettyPrinting makes toJson emit indented, multi-line output; parsing first means
			// any valid JSON text, not only objects, can be reformatted.
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(ugly);
			beautifiedJson = gson.toJson(je);
		}
		catch(Exception e)
		{
			WelsavelSdk.getLogger().w(LOG_TAG, "Caught while tyring to beautify incoming JSON String: " + e.getMessage(), e);
		}
		
		return beautifiedJson;
	}
}
