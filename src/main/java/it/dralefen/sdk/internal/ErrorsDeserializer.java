/*
 * Turns a JSON error response into a list of DralefenError, reading the entries of the top-level
 * "errors" array as strings and tagging each as UNKNOWN. Both deserialize overloads delegate to
 * the parse methods, and the string form parses the text before the JSON form does the work.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ErrorsDeserializer extends BaseResponseDeserializer {

    @Override
    public Object deserialize(String jsonString) {
        return parseErrorsFromString(jsonString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseErrorsFromJson(jsonObject);
    }

    public List<DralefenError> parseErrorsFromString(String jsonString) {
        List<DralefenError> errors = null;
        // Empty or malformed text yields null rather than an exception.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                errors = parseErrorsFromJson(jsonObject);
            } catch (JSONException e) {
                // ignore. this will be passed as null.
            }
        }
        return errors;
    }

    public List<DralefenError> parseErrorsFromJson(JSONObject jsonObject) {
        List<DralefenError> errors = null;
        if (jsonObject != null) {
            JSONArray jsonErrors = jsonObject.optJSONArray("errors");
            // A missing or empty array gives null, not an empty list; an array whose entries are
            // all empty strings gives an empty list.
            if (jsonErrors != null && jsonErrors.length() > 0) {
                errors = new ArrayList<>();
                for (int i = 0; i<jsonErrors.length(); i++) {
                    String errorMessage = jsonErrors.optString(i);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        errors.add(new DralefenError(DralefenErrorType.UNKNOWN, errorMessage));
                    }
                }
            }
        }
        return errors;
    }

}
