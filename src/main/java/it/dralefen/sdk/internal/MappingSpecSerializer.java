/*
 * Turns a MappingSpec into a JSONObject with nine fixed keys, or into that object's JSON string.
 * The overridden base methods cast their Object argument to MappingSpec, so any other type throws
 * ClassCastException. A null spec yields null from both paths.
 */
package it.dralefen.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

class MappingSpecSerializer extends BaseResponseSerializer {

	@Override
	public JSONObject convertToJsonObject(Object object) {
		return specToJsonObject((MappingSpec) object);
	}

	@Override
	public String serialize(Object object) {
		return specToString((MappingSpec) object);
	}

	public JSONObject specToJsonObject(MappingSpec spec) {
		JSONObject mappingSpecJson = null;

		if (spec != null) {
			mappingSpecJson = new JSONObject();
			try {
				mappingSpecJson.put("description", spec.getDescription());
				mappingSpecJson.put("headline", spec.getHeadline());
				mappingSpecJson.put("identifier", spec.getId());
				mappingSpecJson.put("imageURL", spec.getImageUrl());
				mappingSpecJson.put("name", spec.getName());
				mappingSpecJson.put("price", spec.getPrice());
				mappingSpecJson.put("salePrice", spec.getSalePrice());
				mappingSpecJson.put("thumbnailURL", spec.getThumbnailUrl());
				mappingSpecJson.put("url", spec.getUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mappingSpecJson;
	}

	public String specToString(MappingSpec spec) {
		JSONObject mappingSpecJson = specToJsonObject(spec);
		return mappingSpecJson != null ? mappingSpecJson.toString() : null;
	}
}
