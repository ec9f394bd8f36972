/*
 * Compares and reads group-id values that are passed around as JSON strings, and builds the
 * single-property object that holds one.
 */
package com.welsavel.sdk.utility;

import com.google.gson.JsonObject;

import java.util.Map;

public final class GrpId
{
	public static boolean compare(String grpIdAsString1, String grpIdAsString2)
	{
		// Both strings are parsed to maps and compared by content, so key order does not matter;
		// if either parse gives null, the result is false.
		Map<String, Object> grpId1 = JsonTool.stringToMap(grpIdAsString1);
		Map<String, Object> grpId2 = JsonTool.stringToMap(grpIdAsString2);

		if(grpId1 != null && grpId2 != null)
		{
			return grpId1.equals(grpId2);
		}

		return false;
	}

	public static String getAnalyticsValue(String grpIdAsString)
	{
		JsonObject grpId = JsonTool.stringToJsonObject(grpIdAsString);
		return JsonTool.getString(grpId, "grpid", "");
	}

	public static String getAnalyticsValue(String grpIdAsString, String key)
	{
		JsonObject grpId = JsonTool.stringToJsonObject(grpIdAsString);
		return JsonTool.getString(grpId, key, "");
	}

	public static JsonObject encode(String grpId)
	{
		JsonObject obj = new JsonObject();
		obj.addProperty("grpid", grpId);
		return obj;
	}
}
