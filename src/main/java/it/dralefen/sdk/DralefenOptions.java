/*
 * Defines the string keys of the options map given to DralefenLensView.init, plus three enums for
 * values under those keys, each mapping its constants to a text form and back.
 */
package it.dralefen.sdk;

import androidx.annotation.Nullable;

/**
 * Keys for the options map passed to DralefenLensView.init.
 */
public class DralefenOptions {
    public final static String KEY_LENSES = "DralefenOptionLenses";
    public final static String KEY_UNIVERSAL_LENS_LOCAL_DETECTION_MODE = "DralefenOptionUniversalLensLocalDetectionMode";
    public final static String KEY_SEARCH_RESULTS_LIST_TYPE = "DralefenOptionSearchResultsListType";
    public final static String KEY_CAPTURE_MODE = "captureMode";

    public enum LensLocalDetectionMode {
        DEFAULT ("default"),
        CONTINUOUS ("continuous"),
        TAP_TO_SEARCH ("tapToSearch");

        private final String text;

        private LensLocalDetectionMode(String text) {
            this.text = text;
        }

        /**
         * Returns the text form, not the constant name, so TAP_TO_SEARCH prints as tapToSearch and
         * round-trips through fromString.
         */
        @Override
        public String toString() {
            return text;
        }

        /**
         * Scans every constant and compares its text ignoring case, so "TAPTOSEARCH" gives
         * TAP_TO_SEARCH; unknown text, or null since equalsIgnoreCase(null) is false, gives null.
         */
        @Nullable
        public static LensLocalDetectionMode fromString(String text) {
            for (LensLocalDetectionMode value : LensLocalDetectionMode.values()) {
                if (value.text.equalsIgnoreCase(text)) {
                    return value;
                }
            }

            return null;
        }
    }

    public enum LensCaptureMode {
        BATCH("batch"),
        SINGLE("single"),
        LEGACY_MULTI("legacyMulti");

        private final String text;

        private LensCaptureMode(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Same lookup as LensLocalDetectionMode.fromString: "legacymulti" gives LEGACY_MULTI, and
         * anything unmatched gives null.
         */
        @Nullable
        public static LensCaptureMode fromString(String text) {
            for (LensCaptureMode mode : LensCaptureMode.values()) {
                if (mode.text.equalsIgnoreCase(text)) {
                    return mode;
                }
            }

            return null;
        }
    }

    public enum SearchResultsListType {
        LIST ("list"),
        GRID ("grid");

        private final String text;

        private SearchResultsListType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Case-insensitive match against "list" and "grid"; callers must handle null for any other
         * text.
         */
        @Nullable
        public static SearchResultsListType fromString(String text) {
            for (SearchResultsListType value : SearchResultsListType.values()) {
                if (value.text.equalsIgnoreCase(text)) {
                    return value;
                }
            }

            return null;
        }
    }

}
