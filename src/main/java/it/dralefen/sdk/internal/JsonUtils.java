package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.util.Logging;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "Dralefen";

    /**
     * A null list gives "" and an empty list gives "[]". Null entries are skipped, so ["a", null]
     * gives ["a"].
     */
    @Nullable
    String toJsonArrayString(List<String> values) {

        String jsonArraryString = null;

        if (values != null) {
            JSONArray jsonArray = new JSONArray();

            for (String value : values) {
                if (value != null) {
                    jsonArray.put(value);
                }
            }

            jsonArraryString = jsonArray.toString();
        }

        if (jsonArraryString == null) {
            jsonArraryString = "";
        }

        return jsonArraryString;
    }

    /**
     * Converts a given jsonString to a JSONArray [] or null if jsonString is empty or cannot be parsed to a JSONArray
     * @param jsonString the jsonString to convert
     * @return a JSONArray
     */
    @Nullable
    JSONArray parseJsonArray(String jsonString) {

        // Null or empty input returns null without logging. Unparsable text is logged and also
        // returns null, so the caller cannot tell the two cases apart.
        JSONArray jsonArray = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                Logging.getInstance().e(TAG, "convertToJsonArray", e);
            }
        }

        return jsonArray;
    }

    /**
     * Converts a given jsonString to a JSONObject {} or null if jsonString is empty or cannot be parsed to a JSONObject
     * @param jsonString the jsonString to convert
     * @return a JSONObject
     */
    @Nullable
    JSONObject parseJsonObject(String jsonString) {

        JSONObject jsonObject = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                Logging.getInstance().e(TAG, "convertToJsonObject", e);
            }
        }

        return jsonObject;
    }

}
