/*
 * Turns one offer JSON object into fixed fields, reading identity and text directly and deriving
 * store ids, product URL, start and stop times and piid from the pis array. supplemental_data
 * becomes a String-to-Object map, or an empty TreeMap when absent. That map drives getProductUrl,
 * which may append the ScriptManager user id, and getLinkText. The raw JSON and the pis array are
 * kept but transient, so Java serialization drops them while the parsed fields survive.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.Logger2;
import com.obrito.plugin.ScriptManager;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Offer implements Serializable {

	private   long id;
	private   long piid;
	private   String sku;
	private   String name;
	private   String title;
	private   String imageUrl;
	private   long[] storeIds;
	private   String shortDescription;
	private   String longDescription;
	private   String couponCode;
	private   long startTime;
	private   long stopTime;
	private   String productUrl;
	private   transient JsonArray piArray;
	private   @Deprecated transient JsonObject rawJson;
	private   Map<String, Object> supplementalData;

	public Offer(JsonObject json) {
		rawJson         = json;
		startTime       = 0;
		stopTime        = 0;
		piid 		 	= 0;
		id              = JsonTool.getLongOrZero(json, "grpid");
		name            = JsonTool.getStringOrEmpty(json, "name");
		title			= JsonTool.getStringOrEmpty(json, "retailerproductid");
		imageUrl        = JsonTool.getStringOrEmpty(json, "image_url");
		shortDescription= JsonTool.getStringOrEmpty(json, "short_descr");
		longDescription = JsonTool.getStringOrEmpty(json, "long_descr");
		// couponCode and sku both come from the sku key and always hold the same value.
		couponCode      = JsonTool.getStringOrEmpty(json, "sku");
		sku             = JsonTool.getStringOrEmpty(json, "sku");
		unscaledImgId   = JsonTool.getStringOrEmpty(json, "imgid_unscaled");

		JsonArray pis   = JsonTool.getJsonArray(json,   "pis");
		piArray = pis;
		
		if (pis != null) {
			// Sized to every pis entry, so a skipped non-object entry leaves 0 at its index; if
			// pis is absent, storeIds stays null.
			storeIds    = new long[pis.size()];
			JsonObject pisObj;
			JsonElement pisElement;
			for (int i = 0; i < pis.size(); i++) {
				pisElement = pis.get(i);
				if(pisElement.isJsonObject()){
					pisObj = (JsonObject) pisElement;
				}
				else {
					Logger2.logError("SyPI Offers", "Invalid data encountered");
					continue;
				}
				// Overwritten on each object entry, so the last entry's product_url wins.
				productUrl = JsonTool.getStringOrEmpty(pisObj, "product_url");
				storeIds[i] = JsonTool.getLongOrZero(pisObj, "store_id");
				// Start, stop and piid each keep the first non-zero value; for example, entries
				// with start 0, then 100, then 200 give startTime 100.
				if (startTime == 0) {
					startTime = JsonTool.getLongOrZero(pisObj, "start");
				}
				if (stopTime == 0) {
					stopTime = JsonTool.getLongOrZero(pisObj, "stop");
				}
				if (piid == 0) {
					piid = JsonTool.getLongOrZero(pisObj, "piid");
				}
			}
		}

		JsonObject supplemental =  JsonTool.getJsonObject(json, "supplemental_data");
		if(supplemental != null){
			Gson gson = new Gson();
			// The anonymous TypeToken captures the generic map type for Gson; JSON numbers come
			// back as Double and strings as String.
			supplementalData   = gson.fromJson(supplemental, new TypeToken<Map<String,Object>>(){}.getType());
		} else {
			supplementalData = new TreeMap<>();
		}
	}

	/**
	 * Returns an element of the raw JSON data.
	 * @param propertyName - the name of the Property in the JSON data
	 * @return the element of the property. null is returned if the property doesn't exist in the JSON data
	 */
	@Deprecated public JsonElement get(String propertyName) {
		// Reads the kept raw JSON, so keys the constructor does not map are still reachable.
		return rawJson.get(propertyName);
	}

	@Deprecated public JsonObject getSupplementalAsObject(){
		return JsonTool.getJsonObject(rawJson, "supplemental_data");
	}

	/**
	 * A null or empty product URL gives null rather than an empty string.
	 */
	public String getProductUrl(){
		if(TextUtils.isEmpty(productUrl))
			return null;


		String userId  = ScriptManager.getInstance().getUserId();

		// Only the presence of url_param is checked, not its value; for example, product URL "abc"
		// and user id "42" give "abc42", and with no user id the bare URL is returned.
		if(supplementalData != null && !TextUtils.isEmpty(userId) && supplementalData.containsKey("url_param") ){

			return String.format("%s%s", productUrl, userId);
		}
		return productUrl;
	}



	public String getLinkText(){
		if(supplementalData != null && supplementalData.containsKey("link_text")){
			// The method returns null when there is no link_text entry.
			return (String) supplementalData.get("link_text");
		}
		return null;
	}


	public long getId()               { return id; }
	public String getName()             { return name; }
	public String getTitle()            { return title; }
	public String getImageUrl()         { return imageUrl; }
	public String getShortDescription() { return shortDescription; }
	public String getLongDescription()  { return longDescription; }
	public String getCouponCode()       { return couponCode; }
	public long getStartTime()        { return startTime; }
	public long getStopTime()         { return stopTime; }
	public long[] getStoreIds()       { return storeIds; }
	public Map<String,Object> getSupplementalData() { return supplementalData; }

	public String getUnscaledImgId() {
		return unscaledImgId;
	}

	/**
	 * Assigned in the constructor from imgid_unscaled.
	 */
	private   String unscaledImgId;

	public long getPiid() {
		return piid;
	}


	public String getSku() {
		return sku;
	}

	public JsonArray getPiArray() {
		return piArray;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("\n");
		builder.append(String.format("%s : %s\n", "Id", getId()));
		builder.append(String.format("%s : %s\n", "Name", getName()));
		builder.append(String.format("%s : %s\n", "Title", getTitle()));
		builder.append(String.format("%s : %s\n", "Image Url", getImageUrl()));
		builder.append(String.format("%s : %s\n", "Coupon Code", getCouponCode()));
		builder.append(String.format("%s : %s\n", "Start Time", getStartTime()));
		builder.append(String.format("%s : %s\n", "Stop Time", getStopTime()));
		builder.append(String.format("%s : %s\n", "Short Description", getShortDescription()));
		builder.append(String.format("%s : %s\n", "Long Description", getLongDescription()));

		// array of store ids
		builder.append(String.format("%s : [", "Store Ids"));
		// The null check in the loop condition prints "[]" when there were no pis.
		for (int index=0; getStoreIds() != null && index<getStoreIds().length; index++) {
			if (index == 0) {
				builder.append(storeIds[index]);
			} else {
				builder.append(String.format(", %s", storeIds[index]));
			}
		}
		builder.append("]\n");

		// Supplemental Data
		builder.append(String.format("%s :\n", "Supplemental Data"));
		Map<String, Object> supplemental = getSupplementalData();
		// The constructor always sets a map, so at worst this loop runs over an empty one.
		for (Map.Entry<String, Object> entry : supplemental.entrySet()) {
			builder.append(String.format("\t%s : %s\n", entry.getKey(), entry.getValue()));
		}

		builder.append("\n");

		return builder.toString();
	}
}
