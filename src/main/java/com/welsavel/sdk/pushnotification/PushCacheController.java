/*
 * Caches JSON objects in a private shared-preferences file named after a client type id. Each
 * entry can have an optional expiry time. put writes the JSON text and, if an expiry is given, the
 * expiry under a second key, in one commit. get returns null for an entry whose expiry has passed,
 * and otherwise parses the stored text back into an object. The overloads without a client type id
 * use the id given to the constructor.
 */
package com.welsavel.sdk.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public class PushCacheController {

    private final SharedPreferences prefs;
    private final JsonParser parser = new JsonParser();
    private final int clientTypeId;

    public PushCacheController(@NonNull Context context, int clientTypeId) {
        context = context.getApplicationContext();
        // One file per constructor id; passing a different id to put or get still uses this file,
        // only with different key suffixes.
        this.prefs = context.getSharedPreferences("gpPushCacheController" + clientTypeId, Context.MODE_PRIVATE);
        this.clientTypeId = clientTypeId;
    }

    /**
     * For example, key "promo" with id 5 gives "promo_5", and the expiry key gives
     * "promo_5_expires".
     */
    public String prepareDataKey(String key, int clientTypeId) {
        return String.format(Locale.US, "%s_%d", key, clientTypeId);
    }

    public String prepareExpiresKey(String key, int clientTypeId) {
        return String.format(Locale.US, "%s_%d_expires", key, clientTypeId);
    }

    public int getDefaultClientId() {
        return clientTypeId;
    }

    public void put(String contentKey, JsonObject source) {
        put(contentKey, source, getDefaultClientId());
    }

    public void put(String contentKey, JsonObject source, @Nullable Long expiresTime) {
        put(contentKey, source, getDefaultClientId(), expiresTime);
    }

    public void put(String contentKey, JsonObject source, int clientTypeId) {
        put(contentKey, source, clientTypeId, null);
    }

    /**
     * With a null expiry only the data is written, so any expiry stored earlier for the same key
     * stays in effect.
     */
    public void put(String contentKey, JsonObject source, int clientTypeId, @Nullable Long expiresTime) {
        String dataKey = prepareDataKey(contentKey, clientTypeId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(dataKey, source.toString());

        if (expiresTime != null) {
            String expiresKey = prepareExpiresKey(contentKey, clientTypeId);
            editor.putLong(expiresKey, expiresTime);
        }

        editor.commit();
    }

    /**
     * A stored value of 0, including an absent expiry, means the entry never expires; an entry is
     * expired only when its positive expiry time is already in the past.
     */
    public boolean isExpired(String contentKey, int clientTypeId) {
        String expiresKey = prepareExpiresKey(contentKey, clientTypeId);
        Long expiresMillis = prefs.getLong(expiresKey, 0);

        return expiresMillis > 0 && expiresMillis < System.currentTimeMillis();
    }

    public JsonObject get(String contentKey) {
        return get(contentKey, getDefaultClientId());
    }

    public JsonObject get(String contentKey, int clientTypeId) {
        String dataKey = prepareDataKey(contentKey, clientTypeId);
        // Expired entries read as null but are not removed from the file.
        if (!isExpired(contentKey, clientTypeId)) {
            String json = prefs.getString(dataKey, null);
            if (json == null) {
                return null;
            }
            // Stored text always comes from JsonObject.toString in put, so it parses back as an
            // object.
            return parser.parse(json).getAsJsonObject();
        }

        return null;
    }
}
