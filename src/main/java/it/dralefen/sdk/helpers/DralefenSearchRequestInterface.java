/*
 * Read-only description of a search request: the image as a bitmap or URL, an anchor array, an
 * optional legacy search type, workflow options as JSON, a demo flag, a timestamp, and language
 * and country codes.
 */
package it.dralefen.sdk.helpers;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenLegacySearchType;

import org.json.JSONObject;

public interface DralefenSearchRequestInterface {
    boolean isDemoMode();
    Bitmap getBitmap();
    String getImageUrl();
    Float[] getAnchor();
    @Nullable DralefenLegacySearchType getLegacySearchType();
    JSONObject getWorkflowOptions();
    String getTimestamp();
    String getLanguageCode();
    String getCountryCode();
}
