/*
 * Pairs a lens id with its display label for the picker. fromLensId maps the barcode, image match
 * and visual search ids to models whose labels come from the theme. The universal id, any other
 * string and null all yield null.
 */
package it.dralefen.sdk.internal;

public class LensPickerViewModel {

    public static final String LENS_ID_BARCODE = "dralefen.1D";
    public static final String LENS_ID_IMAGE_MATCH = "dralefen.2D";
    public static final String LENS_ID_VISUAL_SEARCH = "dralefen.3D";
    public static final String LENS_ID_UNIVERSAL = "dralefen.universal";

    static LensPickerViewModel fromLensId(DralefenThemeImpl theme, String lensId) {
        // A switch on a null String throws NullPointerException, so null becomes the empty string,
        // which falls to the default case.
        lensId = lensId != null ? lensId : "";
        switch (lensId) {
            case LENS_ID_BARCODE:               return createBarcodeModel(theme);
            case LENS_ID_IMAGE_MATCH:           return createImageMatchModel(theme);
            case LENS_ID_VISUAL_SEARCH:         return createVisualSearchModel(theme);
            default:                            return null;
        }
    }

    static LensPickerViewModel createBarcodeModel(DralefenThemeImpl theme) {
        return new LensPickerViewModel(theme.getBarcodeLensLabel(), LENS_ID_BARCODE);
    }

    static LensPickerViewModel createImageMatchModel(DralefenThemeImpl theme) {
        return new LensPickerViewModel(theme.getImageMatchLensLabel(), LENS_ID_IMAGE_MATCH);
    }

    static LensPickerViewModel createVisualSearchModel(DralefenThemeImpl theme) {
        return new LensPickerViewModel(theme.getVisualSearchLensLabel(), LENS_ID_VISUAL_SEARCH);
    }

    private String label;

    private String lensId;


    /**
     * Private, so instances come only from the create methods; the setters can still change both
     * fields afterwards.
     */
    private LensPickerViewModel(String label, String lensId) {
        this.label = label;
        this.lensId = lensId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLensId() {
        return lensId;
    }

    public void setLensId(String lensId) {
        this.lensId = lensId;
    }
}
