/*
 * Reads one store JSON object into fields for id, name, address parts, message, phone and
 * coordinates, keeping the original object for get. The private read helpers wrap JsonTool, so
 * each string field falls back to empty, the id to 0 and the coordinates to 0.0 through
 * readDouble. store_supplemental is converted with Gson into a map, and toString formats a
 * one-store summary.
 */
package com.obrito.plugin.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.reflect.Type;
import java.util.Map;

public class Store {

	/**
	 * Kept after construction so get can reach keys the constructor does not map.
	 */
	private JsonObject json;
	private long id;
	private String name;
	private String subname;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	private String message;
	private String phone;
	private double latitude;
	private double longitude;
	private Map<String, Object> supplementalData;

	public Store(JsonObject data) {

		// Must be assigned first, since every read helper below reads this field.
		json    = data;

		id      = readLong("store_id");
		name 		    = readString("store_name");
		subname				= readString("store_subname");
		address1			= readString("store_street_addr");
		address2			= readString("store_street_addr2");
		city 				= readString("store_city");
		state				= readString("store_state");
		zip 				= readString("store_zipcode");
		message				= readString("store_message");
		phone				= readString("store_phone");
		// Defaults to 0.0 when absent or when the string is not a number, empty included.
		latitude			= readDouble("store_latitude");
		longitude			= readDouble("store_longitude");

		Gson gson       = new Gson();
		Type typo = new TypeToken<Map<String, Object>>() {}.getType();

		// No fallback map is substituted when store_supplemental is absent, unlike Offer's empty
		// TreeMap.
		supplementalData = gson.fromJson(json.get("store_supplemental"), typo);
	}

	private long readLong(@NonNull String property) {
		// A missing id yields 0 through the explicit default.
		return JsonTool.getLong(json, property, 0L);
	}

	@NonNull private String  readString(@NonNull String property) {
		return JsonTool.getStringOrEmpty(json, property);
	}

	/**
	 * Used only by readDouble; the default applies when the key is absent.
	 */
	@NonNull private String readStringOrDefault(@NonNull String property, String defaultValue) {
		return JsonTool.getString(json, property, defaultValue);
	}

	private double readDouble(@NonNull String property) {
		try {
			// For example "41.5" gives 41.5, while "abc" lands in the catch.
			return Double.parseDouble(readStringOrDefault(property, "0.0"));
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}


    public JsonElement get(String propertyName) {
		return json.get(propertyName);
	}

    public Map<String, Object> getSupplementalData() { return supplementalData; }

    public long getId() { return id; }
	public String getName() { return name; }
	public String getSubname() { return subname; }
	public String getAddress1() { return address1; }
	public String getAddress2() { return address2; }
	public String getCity() { return city; }
	public String getState() { return state; }
	public String getZip() { return zip; }
	public String getMessage() { return message; }
	public String getPhone() { return phone; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(String.format("%s : %s\n", "Store Id", getId()));
		builder.append(String.format("%s : %s\n", "Store Name", getName()));
		builder.append(String.format("%s : %s\n", "Store Phone", getPhone()));
		builder.append(String.format("%s : %s\n", "Store Message", getMessage()));
		builder.append(String.format("%s : %s\n", "Store Latitude", getLatitude()));
		builder.append(String.format("%s : %s\n", "Store Longitude", getLongitude()));
		// Prints the street lines joined by a space, then city, then state and zip joined by a
		// space, with commas between the groups; an empty second line leaves a space before the
		// first comma.
		builder.append(String.format("%s : %s %s, %s, %s %s\n", "Store Address", getAddress1(), getAddress2(), getCity(), getState(), getZip()));

		return builder.toString();
	}
}
