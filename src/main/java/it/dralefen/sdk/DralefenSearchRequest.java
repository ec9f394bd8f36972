/*
 * Carries one search: an image as bitmap or URL, detector results folded into JSON workflow
 * options, locale codes, a demo flag, a build-time timestamp and a legacy search type. Only
 * Builder creates it. build merges image-match JSON, barcodes and search-parameter options, then
 * refuses a request that has no bitmap, no valid URL and no options. prepareImageForTransport
 * later replaces the bitmap with a scaled image, and from then on the bitmap and anchor getters
 * read that image.
 */
package it.dralefen.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import it.dralefen.sdk.exception.DralefenSearchTaskBuilderException;
import it.dralefen.sdk.helpers.DralefenSearchRequestInterface;
import it.dralefen.sdk.internal.DateTimeUtils;
import it.dralefen.sdk.internal.DralefenSearchImageImpl;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DralefenSearchRequest implements DralefenSearchRequestInterface {

    /**
     * Passed to scaleImageWithMinDimensionConstraint when the image is prepared for transport.
     */
    private static final int MIN_DIMENSION_CONSTRAINT = 400;
    /**
     * Key under which barcode results are stored in the workflow options, as a JSON array.
     */
    private static final String KEY_1D = "1D";

    private static final String TAG = "Dralefen.Workflow";

    private Bitmap bitmap;
    /**
     * Set by prepareImageForTransport; once non-null it takes precedence in getBitmap and
     * getAnchor.
     */
    private DralefenSearchImage transportSearchImage;
    private final Float[] anchor;
    private final JSONObject workflowOptions;
    private final String countryCode;
    private final String imageUrl;
    private final String languageCode;
    private final String timestamp;
    private final boolean demoMode;

    private final DralefenLegacySearchType legacySearchType;

    private DralefenSearchRequest(Bitmap bitmap, String imageUrl, Float[] anchor, String timestamp, String countryCode, String languageCode, JSONObject workflowOptions, boolean demoMode, @Nullable DralefenLegacySearchType legacySearchType){
        this.bitmap = bitmap;
        this.anchor = anchor;
        this.workflowOptions = workflowOptions;
        this.countryCode = countryCode;
        this.imageUrl = imageUrl;
        this.languageCode = languageCode;
        this.timestamp = timestamp;
        this.demoMode = demoMode;
        this.legacySearchType = legacySearchType;
    }

    @Override
    public Bitmap getBitmap() {
        // After prepareImageForTransport the original bitmap has been recycled and nulled, so the
        // transport image is the only one left.
        if (transportSearchImage != null) {
            return transportSearchImage.getImage();
        }

        return bitmap;
    }

    @Override
    public Float[] getAnchor() {
        if (transportSearchImage != null) {
            return transportSearchImage.getAnchor();
        }

        return anchor;
    }

    @Override
    public JSONObject getWorkflowOptions() {
        return workflowOptions;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isDemoMode() {
        return demoMode;
    }

    public void prepareImageForTransport() {
        // Returns at once without a bitmap or when the transport image already exists, so repeat
        // calls do nothing.
        if (bitmap == null || transportSearchImage != null) {
            return;
        }

        transportSearchImage = new DralefenSearchImageImpl(bitmap, anchor)
                .scaleImageWithMinDimensionConstraint(MIN_DIMENSION_CONSTRAINT);

        // The bitmap handed to Builder.bitmap is recycled here, so the caller must not draw or
        // reuse it afterwards.
        bitmap.recycle();
        bitmap = null;
    }

    @Override
    public DralefenLegacySearchType getLegacySearchType() {
        return legacySearchType;
    }

    @Deprecated
    public Uri getFilepath() {
        // Always returns null, whatever was passed to Builder.filepath.
        return null;
    }

    public static class Builder {
        private Bitmap bitmap;
        /**
         * Each entry must be JSON text; only the first becomes the base of the workflow options,
         * while any entry makes the legacy type TWO_D unless barcodes exist.
         */
        private List<String> imageMatches;
        private List<String> barcodes;
        private DralefenSearchParameters searchParameters;
        private Float[] anchor;
        private JSONObject workflowOptions;
        private String imageUrl;

        public Builder() {
        }

        public Builder anchor(Float[] anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder barcode(String barcodeResult) {
            if (barcodes == null) {
                barcodes = new ArrayList<>();
            }

            barcodes.add(barcodeResult);
            return this;
        }

        public Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder imageMatch(String imageResult) {
            if (imageMatches == null) {
                imageMatches = new ArrayList<>();
            }

            imageMatches.add(imageResult);
            return this;
        }

        public Builder imageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public Builder searchParameters(@Nullable DralefenSearchParameters searchParameters) {
            this.searchParameters = searchParameters;
            return this;
        }

        public DralefenSearchRequest build() throws DralefenSearchTaskBuilderException {
            // Must run before hasSearchInput, which reads the workflowOptions field assigned here.
            workflowOptions = buildWorkflowOptions();
            if (!hasSearchInput()) {
                throw new DralefenSearchTaskBuilderException();
            }

            // The timestamp is taken at build time; without search parameters the country and
            // language codes are null and demo mode is false.
            return new DralefenSearchRequest(bitmap, imageUrl, anchor, new DateTimeUtils().getFormattedDateString(),
                    searchParameters != null ? searchParameters.getCountryCode() : null,
                    searchParameters != null ? searchParameters.getLanguageCode() : null,
                    workflowOptions,
                    searchParameters != null && searchParameters.isDemoMode(),
                    resolveLegacySearchType());
        }

        private DralefenLegacySearchType
        resolveLegacySearchType() {
            // Lists count only when they have entries. Barcodes win: 1D and 2D results together
            // give ONE_D with a warning, image matches alone give TWO_D, and neither gives
            // THREE_D.
            final boolean has1dDetector = barcodes != null && barcodes.size() > 0;
            final boolean has2dDetector = imageMatches != null && imageMatches.size() > 0;

            if (has1dDetector && has2dDetector) {
                Logging.getInstance().w(TAG, "Found both 1D and 2D detector results, assuming \"1D\" legacy type.");
            }

            DralefenLegacySearchType legacySearchType = DralefenLegacySearchType.THREE_D;

            if (has1dDetector) {
                legacySearchType = DralefenLegacySearchType.ONE_D;
            } else if (has2dDetector) {
                legacySearchType = DralefenLegacySearchType.TWO_D;
            }

            return legacySearchType;
        }

        private JSONObject buildWorkflowOptions() throws DralefenSearchTaskBuilderException {
            JSONObject workflowOptions = null;

            if (imageMatches != null && !imageMatches.isEmpty()) {
                try {
                    // Only the first image match is parsed, and malformed JSON is rethrown as
                    // DralefenSearchTaskBuilderException.
                    workflowOptions = new JSONObject(imageMatches.get(0));
                } catch (JSONException e) {
                    throw new DralefenSearchTaskBuilderException(e);
                }
            }

            if (barcodes != null && !barcodes.isEmpty()) {
                if (workflowOptions == null) {
                    workflowOptions = new JSONObject();
                }

                try {
                    // Overwrites any "1D" key from the image-match JSON with the full barcode
                    // list.
                    workflowOptions.put(KEY_1D, new JSONArray(barcodes));
                } catch (JSONException e) {
                    throw new DralefenSearchTaskBuilderException(e);
                }
            }

            if (searchParameters != null) {
                JSONObject searchParametersWorkflowOptions = searchParameters.getWorkflowOptions();

                if (searchParametersWorkflowOptions != null) {
                    if (workflowOptions == null) {

                        // With no detector results, the search parameters' options are returned as
                        // given, with no merge step.
                        return searchParametersWorkflowOptions;
                    } else {

                        // Merge
                        Iterator<String> iterator = searchParametersWorkflowOptions.keys();

                        String key;
                        while (iterator.hasNext()) {
                            key = iterator.next();

                            // Null keys are skipped rather than looked up.
                            if (key == null) {
                                continue;
                            }

                            // Copies only keys absent from the detector-built object, so detector
                            // results win: image match {"a":1}, barcodes ["12"] and parameters
                            // {"a":2,"b":3} give {"a":1,"1D":["12"],"b":3}.
                            if (workflowOptions.has(key) == false) {
                                try {
                                    workflowOptions.put(key, searchParameters.getWorkflowOptions().get(key));
                                } catch (JSONException e) {
                                    throw new DralefenSearchTaskBuilderException(e);
                                }
                            }
                        }
                    }
                }
            }

            return workflowOptions;
        }

        private boolean hasSearchInput() {
            // Any one input is enough: a bitmap, a non-empty URL that URLUtil accepts, or workflow
            // options, so a builder holding only search parameters with options still builds.
            return (bitmap != null) || (!TextUtils.isEmpty(imageUrl) && URLUtil.isValidUrl(imageUrl)) || (workflowOptions != null);
        }

        /**
         * @deprecated Has no effect
         */
        @Deprecated
        public Builder filepath(Uri filepath) {
            // NO-OP
            return this;
        }
    }
}
