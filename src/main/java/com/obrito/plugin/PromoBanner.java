/*
 * Builds a promotional banner model from banner metadata plus a separate list of image records.
 * The constructor copies the text fields, defaulting to empty, and reads the accessibility label
 * from the nested supplemental_data object. It then looks up the image whose object_id equals
 * banner_id. On a match, imageUrl is that image's value formatted into a fixed CDN address;
 * otherwise imageUrl stays null unless setImageUrl assigns it.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

public class PromoBanner {

    Integer bannerId;
    String label;
    String scriptType;
    String accessibilityLabel;
    String scriptValue;
    String positionName;
    String imageUrl;

    public PromoBanner() {
    }

    public PromoBanner(JsonObject bannerMetaData, JsonArray images) {
        // banner_id may be null, in which case findImageUrl returns null and no URL is built.
        bannerId = JsonTool.getInt(bannerMetaData, "banner_id", null);
        label = JsonTool.getStringOrEmpty(bannerMetaData, "label");
        JsonObject sData = JsonTool.getJsonObject(bannerMetaData, "supplemental_data");
        accessibilityLabel = JsonTool.getStringOrEmpty(sData, "accessibility_label");
        scriptType = JsonTool.getStringOrEmpty(bannerMetaData, "script_type");
        scriptValue = JsonTool.getStringOrEmpty(bannerMetaData, "script_value");
        positionName = JsonTool.getStringOrEmpty(bannerMetaData, "position_name");

        String imageId = findImageUrl(images, bannerId);
        if (!TextUtils.isEmpty(imageId)) {
            imageUrl = String.format("https://static.cdn.example/img/md5/%s", imageId);
        }
    }

    static String findImageUrl(JsonArray images, Integer targetId) {
        if (targetId == null) {
            return null;
        }

        // Each element must be an object with an integer object_id; the first match's image string
        // is returned, so targetId 12 against {object_id: 12, image: "abc"} gives "abc".
        for (JsonElement e : images) {
            JsonObject image = e.getAsJsonObject();
            int objId = image.get("object_id").getAsInt();
            if (targetId == objId) {
                return image.get("image").getAsString();
            }
        }
        return null;
    }

    public Integer getBannerId() {
        return bannerId;
    }

    public String getLabel() {
        return label;
    }

    public String getScriptType() {
        return scriptType;
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }

    public String getScriptValue() {
        return scriptValue;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
