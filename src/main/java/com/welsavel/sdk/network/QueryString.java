package com.welsavel.sdk.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to build/parse query string
 */
public class QueryString {
    static final String TAG = QueryString.class.getSimpleName();
    /**
     * LinkedHashMap keeps keys in first-add order, and each key's values stay in add order. For
     * example, adding a=1, b=2, then a=3 builds "?a=1&a=3&b=2".
     */
    private final Map<String, List<String>> allFields = new LinkedHashMap<>();

    /**
     * Add a field(query string key) with its value to this query string.
     * <p>
     * You may have multiple entries for a single key.
     * Each value for the same key is respected in FIFO.
     * <p>
     * Will not allow to add field with an empty key/value.
     *
     * @param key   key in the query string to identify this value
     * @param value the assign value to the key. Do not add url encoded value.
     */
    public void addField(String key, String value) {
        // Pairs with a null or empty key or value are dropped silently rather than rejected.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        List<String> list;
        if (allFields.containsKey(key)) {
            list = allFields.get(key);
        } else {
            list = new ArrayList<>();
            allFields.put(key, list);
        }
        list.add(value);
    }

    /**
     * Removes field from the query string
     * <p>
     * Causes all values for the same key to be removed.
     * If the key doesn't exist nothing happens.
     *
     * @param key query string key identifier
     */
    public void removeField(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (allFields.containsKey(key)) {
            // This drops every value stored under the key, not only the first.
            allFields.remove(key);
        }
    }

    /**
     * Build the query string from the allField field.
     *
     * @return Query string
     */
    public String build() {
        if (allFields.isEmpty()) {
            // Returning an empty string isn't the proper response since we don't know that
            // the url this Query String was intend for already contain a '?'
            return "";
        }

        StringBuilder builder =
                new StringBuilder();

        builder.append('?');

        Iterator<Map.Entry<String, List<String>>> ite = allFields.entrySet().iterator();
        Map.Entry<String, List<String>> entry;
        Iterator<String> valueIterator;
        String key;
        String value;
        while (ite.hasNext()) {
            entry = ite.next();

            key = entry.getKey();
            valueIterator = entry.getValue().iterator();
            while (valueIterator.hasNext()) {
                value = valueIterator.next();
                builder.append(key)
                        .append('=')
                        .append(value);

                // '&' goes only between pairs, so the result never ends with a trailing separator.
                if (valueIterator.hasNext()) {
                    builder.append('&');
                }
            }

            if (ite.hasNext()) {
                builder.append('&');
            }
        }

        return builder.toString();
    }

    /**
     * Build the url encoded version of this query String.
     *
     * @return the url encoded version of this query string.
     */
    public String buildUrlEncoded() {
        String result;
        try {
            result = makeUrlEncoded();
        } catch (UnsupportedEncodingException e) {
            // An encoding failure gives the same empty string as an empty query.
            result = "";
        }
        return result;
    }

    private String makeUrlEncoded() throws UnsupportedEncodingException {
        if (allFields.isEmpty()) {
            return "";
        }

        StringBuilder builder =
                new StringBuilder();

        builder.append('?');

        Iterator<Map.Entry<String, List<String>>> ite = allFields.entrySet().iterator();
        Map.Entry<String, List<String>> entry;
        Iterator<String> valueIterator;
        String key;
        String value;
        while (ite.hasNext()) {
            entry = ite.next();

            // Keys and values are encoded separately, so an '=' or '&' inside them cannot split a
            // pair.
            key = Uri.encode(entry.getKey());
            valueIterator = entry.getValue().iterator();
            while (valueIterator.hasNext()) {
                value = Uri.encode(valueIterator.next());
                builder.append(key)
                        .append('=')
                        .append(value);

                if (valueIterator.hasNext()) {
                    builder.append('&');
                }
            }

            if (ite.hasNext()) {
                builder.append('&');
            }
        }

        return builder.toString();
    }

    /**
     * Calls the build method.
     *
     * @return query string representation of this object.
     */
    @Override
    public String toString() {
        // This gives the unencoded form; use buildUrlEncoded for a URL-safe string.
        return build();
    }

    /**
     * Adds the fields found in the query string to this object.
     * <p><b>Attention: The given query string must not be Url Encoded.</b>
     *
     * @param queryString query string, don't need to contain a leading '?', proper format
     *                    {@code key1=value1&key2=value2&..&.keyK=valueK}
     */
    public void parse(String queryString) {
        if (TextUtils.isEmpty(queryString)) {
            throw new IllegalArgumentException("Invalid query string");
        }

        // The string splits on any '?', '=' or '&', and tokens are paired as key then value. For
        // example, "a=1&b=2" gives ["a","1","b","2"], which is two fields.
        String[] fields = (queryString.charAt(0) == '?' ? queryString.substring(1) : queryString)
                .split("[\\?\\=\\&]");
        final int len = fields.length;

        // An odd token count or fewer than two tokens throws before any field is added.
        if (len < 2 || len % 2 != 0) {
            throw new IllegalArgumentException("Invalid query string");
        }
        for (int i = 0; i < len; i += 2) {
            addField(fields[i], fields[i + 1]);
        }
    }

    /**
     * Remove all the fields added to the map.
     */
    public void clear() {
        allFields.clear();
    }
}
