/*
 * Holds the inputs of a finished search as final fields and serves them through the search-request
 * interface. Instances are made by the nested Builder. Its constructor takes the storage, image
 * name and timestamp. The other fields are optional setters that stay null, or false for demoMode,
 * when not called. Callers choose between reading the bitmap synchronously with getBitmap and
 * handing a callback to storage with loadBitmapAsync. Both resolve the same image name.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenLegacySearchType;
import it.dralefen.sdk.helpers.DralefenSearchRequestInterface;

import org.json.JSONObject;

/**
 * Snapshot of a finished search. The image is held only by name in DralefenImageStorage, and the
 * bitmap is read from storage on each request rather than kept in memory.
 */
class DralefenCompletedSearchRequest implements DralefenSearchRequestInterface{

    /**
     * The array reference is kept as passed, so later changes to the caller's array show through
     * getAnchor.
     */
    private final Float[] anchor;
    private final JSONObject workflowOptions;

    private final DralefenImageStorage imageStorage;

    private final String countryCode;
    private final String imageUrl;
    private final String languageCode;
    private final String imageName;
    private final String timestamp;
    private final boolean demoMode;

    DralefenCompletedSearchRequest(Float[] anchor, JSONObject workflowOptions, DralefenImageStorage imageStorage, String countryCode, String imageUrl, String languageCode, String imageName, String timestamp, boolean demoMode) {
        this.anchor = anchor;
        this.workflowOptions = workflowOptions;
        this.imageStorage = imageStorage;
        this.countryCode = countryCode;
        this.imageUrl = imageUrl;
        this.languageCode = languageCode;
        this.imageName = imageName;
        this.timestamp = timestamp;
        this.demoMode = demoMode;
    }

    @Override
    public boolean isDemoMode() {
        return demoMode;
    }

    @Nullable
    @Override
    public Bitmap getBitmap() {
        // Reads the stored image by name on every call; may return null, as the annotation allows.
        return imageStorage.getImageWithName(imageName);
    }

    @Nullable
    @Override
    public Float[] getAnchor() {
        return anchor;
    }

    @Nullable
    @Override
    public JSONObject getWorkflowOptions() {
        return workflowOptions;
    }

    @Nullable
    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    void loadBitmapAsync(DralefenImageCallback callback) {
        // Delegates to storage with the same name getBitmap uses; when and on which thread the
        // callback runs is up to the storage implementation.
        imageStorage.getImageWithNameAsync(imageName, callback);
    }

    @Nullable
    @Override
    public DralefenLegacySearchType getLegacySearchType() {
        // Completed requests carry no legacy search type, so this returns null on every call.
        return null;
    }

    static class Builder {

        private final DralefenImageStorage imageStorage;
        private final String imageName;
        private final String timestamp;
        private boolean demoMode;

        private Float[] anchor;
        private JSONObject workflowOptions;
        private String countryCode;
        private String imageUrl;
        private String languageCode;

        /**
         * The three values needed to locate and date the image are fixed here and cannot be
         * changed through setters.
         */
        Builder(DralefenImageStorage imageStorage, String imageName, String timestamp) {
            this.imageStorage = imageStorage;
            this.imageName = imageName;
            this.timestamp = timestamp;
        }

        Builder setDemoMode(boolean demoMode) {
            this.demoMode = demoMode;
            return this;
        }

        Builder setAnchor(Float[] anchor) {
            this.anchor = anchor;
            return this;
        }

        Builder setWorkflowOptions(JSONObject workflowOptions) {
            this.workflowOptions = workflowOptions;
            return this;
        }

        Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        Builder setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        /**
         * Each call creates a new request, but repeated builds share the same anchor array and
         * options object references. Unset optional fields arrive as null and demoMode as false.
         */
        DralefenCompletedSearchRequest build() {
            return new DralefenCompletedSearchRequest(
                    this.anchor,
                    this.workflowOptions,
                    this.imageStorage,
                    this.countryCode,
                    this.imageUrl,
                    this.languageCode,
                    this.imageName,
                    this.timestamp,
                    this.demoMode
            );

        }

    }
}
