package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.core.util.Pair;

import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple JsonPath parser that attempts to determine the json value at a given <code>jsonPath</code> within a
 * <code>json object</code>. To parse all of the json values available within a given <code>jsonPath</code>, use
 * <code>JsonPathParser#parseJsonValue</code>.
 */
public class JsonPathParser {

    private static final String TAG = "JsonPathParser";

    private static final String REGEX_ADJACENT_BRACKETS = "]\\[";

    private static final String REGEX_ADJACENT_BRACKETS_DOT_NOTATION = "].[";

    private static final String REGEX_ARRAY_INDEX = "\\[(-?\\d+)]";

    private static final String REGEX_DELIMITER = "\\.";

    private static final String REGEX_ROOT = "$";

    private static final String REGEX_SUBSCRIPT_LEFT = "\\['";

    private static final String REGEX_SUBSCRIPT_RIGHT = "']";

    /**
     * Never throws. A null object, an empty path, or any failed step (wrong container type,
     * missing key, bad index) logs the error and returns null.
     */
    List<String> parseJsonValue(Object jsonObject, String jsonPath) {
        if (jsonObject == null) {
            return null;
        }

        if (TextUtils.isEmpty(jsonPath)) {
            return null;
        }

        try {
            return resolveValues(jsonObject, buildPathTokens(jsonPath), 0);
        } catch (Exception ex) {
            Logging.getInstance().e(TAG, "parseJsonValue: " + jsonPath, ex);
            return null;
        }
    }

    /**
     * A simple pre-processing method used to replace subscript bracket notation in a given <code>jsonPath</code> with
     * something that more closely matches the JSON's dot notation.
     */
    private String normalizeBracketNotation(String jsonPath) {
         /*
           Subscript notation is converted to dot notation.
           For example, <code>['key']['value']</code> would be normalized to <code>.key.value</code>
          */
        String normalized = jsonPath.replaceAll(REGEX_SUBSCRIPT_LEFT, REGEX_DELIMITER).replaceAll(REGEX_SUBSCRIPT_RIGHT, "");
        // Adjust the normalized value to add dot notation to the adjacent brackets to allow for the dot-notation splitting logic
        normalized = normalized.replaceAll(REGEX_ADJACENT_BRACKETS, REGEX_ADJACENT_BRACKETS_DOT_NOTATION);
        return normalized;
    }

    /**
     * Parses the given integer value contained within <code>'[]'</code> notation:
     *
     * For example, <code>key[0]['subscript key']['sub.key']['id']</code> would return the value of <code>0</code>. Where
     * as <code>key</code> and <code>['subscript key']</code> would both return <code>null</code>.
     *
     * @param jsonPathElement a single piece of a json path
     * @return the parsed integer value inside the <code>[]</code> notation, otherwise returns <code>null</code>
     */
    private Integer parseArrayIndex(String jsonPathElement) {
         /*
           Regex to check if there is an integer value inside a single set of '[]' braces
          */
        Pattern arrayIndexPattern = Pattern.compile(REGEX_ARRAY_INDEX);

        // find() takes the first bracketed integer in the element. After normalization each token
        // holds at most one index, so "a[1][2]" arrives as "a[1]" and "[2]". Digits too large for
        // an int throw here, and parseJsonValue turns that into null.
        Matcher m = arrayIndexPattern.matcher(jsonPathElement);
        if (m.find()) {
            return Integer.valueOf(m.group(1));
        } else {
            return null;
        }
    }

    /**
     * Turns a path into ordered steps. For example, "$.items[0].name" gives OBJECT "items", then
     * ARRAY 0, then OBJECT "name".
     */
    private List<Pair<JsonValueType, Object>> buildPathTokens(String jsonPath) {
        List<Pair<JsonValueType, Object>> path = new ArrayList<>();

        // This is a plain prefix check, not a regex, so only a literal leading "$" is dropped.
        if (jsonPath.startsWith(REGEX_ROOT)) {
            // Ignore the leading $, since it really represents the current json object
            jsonPath = jsonPath.substring(1);
        }

        //Convert any subscript notation into an equivalent dot notation (e.g. ['mens']['clothes']... => .mens.clothes...)
        jsonPath = normalizeBracketNotation(jsonPath);

        // A leading delimiter leaves an empty first token. Empty keys are dropped below, so it
        // adds no step.
        String [] tokens = jsonPath.trim().split(REGEX_DELIMITER);

        for (String token : tokens) {
            String parsedKey = stripArrayIndex(token);

            // The key is added before its index so that "items[0]" selects the member first and
            // then the element.
            if (!TextUtils.isEmpty(parsedKey)) {
                path.add(new Pair<JsonValueType, Object>(JsonValueType.OBJECT, parsedKey));
            }

            Integer arrayIndex = parseArrayIndex(token);
            if (arrayIndex != null) {
                path.add(new Pair<JsonValueType, Object>(JsonValueType.ARRAY, arrayIndex));
            }

        }

        return path;
    }

    /**
     * Simple helper method to "wrap" a base <code>String</code> into a list of <code>String</code>s
     *
     * @param resolvedTokenPath A string containing a fully "resolved" json value at the end of a recursive resolution path
     * @return a list containing only the given string
     */
    private List<String> wrapInList(String resolvedTokenPath) {
        List<String> allValues = new ArrayList<>();
        allValues.add(resolvedTokenPath);
        return allValues;
    }

    private List<String> resolveValues(Object jsonObject,
                                       List<Pair<JsonValueType, Object>> jsonTokenPath,
                                       int startingOffset) throws Exception {

        // A path with no steps, such as "$" alone, throws here, and parseJsonValue returns null
        // for it.
        final Pair<JsonValueType, Object> key = jsonTokenPath.get(startingOffset);

        if(key.first == null) { // Expected either an ARRAY or OBJECT type
            return null;
        }

        if (key.second == null) { // Requires an index or a key
            return null;
        }

        Object leftKey = null;
        // The casts throw if the current value is not the container the step expects.
        // JSONObject.get throws on a missing key and JSONArray.get throws on an index out of
        // range. All of these end as null in parseJsonValue.
        switch (key.first) {
            case ARRAY:
                int arrayIndex = (Integer) key.second;
                JSONArray array = (JSONArray) jsonObject;
                arrayIndex = resolveNegativeIndex(arrayIndex, array.length());

                leftKey = array.get(arrayIndex);
                break;

            case OBJECT:
                leftKey = ((JSONObject) jsonObject).get((String)key.second);
                break;
        }

        // Only the last step yields a value. String.valueOf turns a nested object or array into
        // its JSON text and JSONObject.NULL into "null".
        if (startingOffset == jsonTokenPath.size() - 1) { // Return the matched value as is (equivalent to right-most key)
            return wrapInList(String.valueOf(leftKey));
        } else { // Recursively resolve the next token against the matched value
            return resolveValues(leftKey, jsonTokenPath, startingOffset + 1);
        }
    }

    /**
     * A simple helper method to remove any array index in <code>[]</code> notation from a token.
     *
     * @return The given <code>tokenValue</code> with the substring indicating an array index removed.
     */
    private String stripArrayIndex(String tokenValue) {
        // Removes every bracketed integer, so "items[0]" becomes "items" and "[2]" becomes "",
        // which buildPathTokens then skips.
        return tokenValue.replaceAll(REGEX_ARRAY_INDEX, "");
    }

    private int resolveNegativeIndex(int resolvedArrayIndex, int arraySize) {
        if (resolvedArrayIndex < 0) {
            return resolvedArrayIndex + arraySize;
        }

        return resolvedArrayIndex;
    }

    private enum JsonValueType {
        ARRAY, OBJECT
    }

}
