/*
 * Holds per-key theme overrides for the SDK's screens in one string-keyed map and works out each
 * themed value when it is asked for. The DralefenTheme setters write colors, resource ids, floats,
 * strings and enum names into the map. Each getter checks one fixed key and otherwise falls back
 * to a DralefenThemeDefault field or a literal. The icon getters turn the resulting resource ids
 * into vector drawables through the Resources given at construction and combine them into
 * pressed/default state lists; the close-button getters do the same for colors. Nothing is cached,
 * so setters may run before or after getters and the next getter call sees the change.
 */
package it.dralefen.sdk.internal;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import it.dralefen.sdk.DralefenHeaderStyleCenter;
import it.dralefen.sdk.DralefenHeaderStyleLeft;
import it.dralefen.sdk.DralefenHeaderStyleRight;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Theme values are looked up by their resource-name string. Every getter returns the override
 * stored under its key if the key is present, and otherwise a default from DralefenThemeDefault or a
 * literal. The map is not synchronized, so setters and getters used from different threads need
 * outside synchronization.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DralefenThemeImpl implements DralefenTheme {

    //|-----------------------------------------------------------------------------------------------------------------
    //|- CONSTANTS
    //|-----------------------------------------------------------------------------------------------------------------
    private static final String TAG = "Dralefen";

    // Each key's text equals its constant's name, so a caller of the public setters passes that
    // same text: for example, setARGBColor("global_accent_color", c) is what getGlobalAccentColor
    // later reads back. A misspelled key is stored without error and no getter ever reads it.
    private static final String global_primary_font = "global_primary_font";
    private static final String global_secondary_font = "global_secondary_font";
    private static final String global_headline_font = "global_headline_font";
    private static final String global_title_font = "global_title_font";

    // These keys must hold an Integer, which both setARGBColor and setResourceId store. A Float or
    // a non-null String stored under one of them makes the matching getter's cast throw
    // ClassCastException.
    private static final String global_accent_color = "global_accent_color";
    private static final String global_error_color = "global_error_color";
    private static final String global_primaryBackground_color = "global_primaryBackground_color";
    private static final String global_primaryForeground_color = "global_primaryForeground_color";
    private static final String global_secondaryBackground_color = "global_secondaryBackground_color";
    private static final String global_secondaryForeground_color = "global_secondaryForeground_color";

    // These keys hold the String that setAppearanceStyle produced from an enum, not the enum
    // object itself. The header-style getters turn that text back into a constant of their own
    // enum type by name.
    private static final String appearance_headerStyle_center = "appearance_headerStyle_center";
    private static final String appearance_headerStyle_left = "appearance_headerStyle_left";
    private static final String appearance_headerStyle_right = "appearance_headerStyle_right";

    private static final String ic_nav_back = "ic_nav_back";

    private static final String string_appTitle = "string_appTitle";

    // The two "selection" keys supply the pressed-state color, and the plain keys supply the color
    // for every other state. The background pair feeds getCloseButtonBackgroundColorStateList and
    // the tint pair feeds getCloseButtonTintColorStateList.
    private static final String lens_btn_picker_close_background_color = "lens_btn_picker_close_background_color";
    private static final String lens_btn_picker_close_background_selection_color = "lens_btn_picker_close_background_selection_color";
    private static final String lens_btn_picker_close_tint_color = "lens_btn_picker_close_tint_color";
    private static final String lens_btn_picker_close_selection_tint_color = "lens_btn_picker_close_selection_tint_color";

    // Each lens has a headline and a body, stored as Strings through setString, plus a background
    // stored as an Integer resource id. The four lens groups use separate keys, so overriding one
    // lens leaves the others on their defaults.
    private static final String string_coachingTip_headline_barcode = "string_coachingTip_headline_barcode";
    private static final String string_coachingTip_body_barcode = "string_coachingTip_body_barcode";
    private static final String bg_coachingTip_barcode = "bg_coachingTip_barcode";

    private static final String string_coachingTip_headline_imageMatch = "string_coachingTip_headline_imageMatch";
    private static final String string_coachingTip_body_imageMatch = "string_coachingTip_body_imageMatch";
    private static final String bg_coachingTip_imageMatch = "bg_coachingTip_imageMatch";

    private static final String string_coachingTip_headline_visualSearch = "string_coachingTip_headline_visualSearch";
    private static final String string_coachingTip_body_visualSearch = "string_coachingTip_body_visualSearch";
    private static final String bg_coachingTip_visualSearch = "bg_coachingTip_visualSearch";

    private static final String string_coachingTip_headline_universal = "string_coachingTip_headline_universal";
    private static final String string_coachingTip_body_universal = "string_coachingTip_body_universal";
    private static final String bg_coachingTip_universalLens = "bg_coachingTip_universalLens";

    private static final String error_string_type_image_headline = "error_string_type_image_headline";
    private static final String error_string_type_image_subtitle = "error_string_type_image_subtitle";

    // Unlike the other image keys, whose getters return the raw id, this resource id is decoded
    // into a Bitmap by getSystemErrorBitmap.
    private static final String error_image_type_system = "error_image_type_system";
    private static final String error_string_type_system_headline = "error_string_type_system_headline";
    private static final String error_string_type_system_subtitle = "error_string_type_system_subtitle";

    // Opened lens-picker buttons have three icon variants per lens: unselected, selected and
    // pressed. Which of these end up in a state list depends on the isSelected flag passed to
    // getLensPickerOpenStateListDrawable.
    private static final String ic_nav_lensPicker_open_unselected_barcode = "ic_nav_lensPicker_open_unselected_barcode";
    private static final String ic_nav_lensPicker_open_selected_barcode = "ic_nav_lensPicker_open_selected_barcode";
    private static final String ic_nav_lensPicker_open_pressed_barcode = "ic_nav_lensPicker_open_pressed_barcode";

    private static final String ic_nav_lensPicker_open_unselected_imageMatch = "ic_nav_lensPicker_open_unselected_imageMatch";
    private static final String ic_nav_lensPicker_open_selected_imageMatch = "ic_nav_lensPicker_open_selected_imageMatch";
    private static final String ic_nav_lensPicker_open_pressed_imageMatch = "ic_nav_lensPicker_open_pressed_imageMatch";

    private static final String ic_nav_lensPicker_open_unselected_visualSearch = "ic_nav_lensPicker_open_unselected_visualSearch";
    private static final String ic_nav_lensPicker_open_selected_visualSearch = "ic_nav_lensPicker_open_selected_visualSearch";
    private static final String ic_nav_lensPicker_open_pressed_visualSearch = "ic_nav_lensPicker_open_pressed_visualSearch";

    // Closed lens-picker buttons have only a pressed and a selected variant per lens, with no
    // unselected one. Every closed state list therefore rests on the selected icon.
    private static final String ic_nav_lensPicker_closed_pressed_barcode = "ic_nav_lensPicker_closed_pressed_barcode";
    private static final String ic_nav_lensPicker_closed_selected_barcode = "ic_nav_lensPicker_closed_selected_barcode";

    private static final String ic_nav_lensPicker_closed_pressed_imageMatch = "ic_nav_lensPicker_closed_pressed_imageMatch";
    private static final String ic_nav_lensPicker_closed_selected_imageMatch = "ic_nav_lensPicker_closed_selected_imageMatch";

    private static final String ic_nav_lensPicker_closed_pressed_visualSearch = "ic_nav_lensPicker_closed_pressed_visualSearch";
    private static final String ic_nav_lensPicker_closed_selected_visualSearch = "ic_nav_lensPicker_closed_selected_visualSearch";

    private static final String string_lens_barcode = "string_lens_barcode";
    private static final String string_lens_imageMatch = "string_lens_imageMatch";
    private static final String string_lens_visualSearch = "string_lens_visualSearch";

    private static final String ic_help = "ic_help";
    private static final String ic_nav_settings = "ic_nav_settings";
    private static final String bg_nav_stripImage = "bg_nav_stripImage";

    // getCornerRadius casts this value to Float, so it has to be written with setFloat. An Integer
    // stored here through setResourceId or setARGBColor would make that cast throw
    // ClassCastException.
    private static final String userImage_global_cornerRadius = "userImage_global_cornerRadius";
    private static final String bg_emptyContentImage = "bg_emptyContentImage";


    //|-----------------------------------------------------------------------------------------------------------------
    //|- INSTANCE VARIABLES
    //|-----------------------------------------------------------------------------------------------------------------
    private final Resources resources;
    //All Theme methods add to this map. All gets check this map for override values, then fall back to defaults.
    private Map<String, Object> valuesMap;

    //|-----------------------------------------------------------------------------------------------------------------
    //|- CONSTRUCTOR
    //|-----------------------------------------------------------------------------------------------------------------
    public DralefenThemeImpl (Resources resources) {
        // Resources is used only to inflate the vector icons and to decode the system error
        // bitmap. Colors, strings, fonts and plain icon ids are returned as they are, without
        // touching it.
        this.resources = resources;
        // The map starts empty, so every getter returns its default until a setter adds a key.
        this.valuesMap = new HashMap<>();
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- DralefenTheme Interface
    //|-----------------------------------------------------------------------------------------------------------------
    @Override
    public void resetToDefaults(){
        // Swapping in a new map drops every override at once. Getters read the field on each call,
        // so the very next call already returns defaults.
        this.valuesMap = new HashMap<>();
    }

    // Every setter writes with put, so a second call with the same key replaces the earlier value
    // whatever its type, and the last write wins. The float is boxed to a Float here, which is the
    // type getCornerRadius expects.
    @Override
    public void setFloat(String resourceName, float resourceValue){
        this.valuesMap.put(resourceName, resourceValue);
    }
    @Override
    public void setString(String resourceName, String resourceValue){
        this.valuesMap.put(resourceName, resourceValue);
    }
    // setResourceId and setARGBColor both box to Integer, so the map cannot tell them apart. For
    // an Integer key, using either setter gives the same result.
    @Override
    public void setResourceId(String resourceName, int resourceId){
        this.valuesMap.put(resourceName, resourceId);
    }
    @Override
    public void setARGBColor(String resourceName, int argbColorValue){
        this.valuesMap.put(resourceName, argbColorValue);
    }
    // String.valueOf on an enum gives its toString text, which is the constant's name unless
    // toString is overridden. A null enum is stored as the text "null", which later fails valueOf
    // in the header-style getters; they log the error and fall back to the default.
    @Override
    public void setAppearanceStyle(String resourceName, Enum resourceValue){
        this.valuesMap.put(resourceName, String.valueOf(resourceValue));
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Header Styles
    //|-----------------------------------------------------------------------------------------------------------------
    DralefenHeaderStyleCenter getHeaderStyleCenter() {
        // If a constant named LOGO_ONLY (a made-up example) was stored,
        // DralefenHeaderStyleCenter.valueOf("LOGO_ONLY") returns that constant when this enum
        // declares it. If the name is unknown, IllegalArgumentException is logged and control
        // drops through to the default.
        if (this.valuesMap.containsKey(appearance_headerStyle_center)) {
            // Only IllegalArgumentException is caught below. A null stored here through
            // setString(key, null) reaches valueOf as null, and Enum.valueOf throws
            // NullPointerException for a null name.
            String style = (String) this.valuesMap.get(appearance_headerStyle_center);
            try {
                return DralefenHeaderStyleCenter.valueOf(style);
            } catch (IllegalArgumentException e) {
                Logging.getInstance().e(TAG, "getHeaderStyleCenter", e);
            }
        }
        return DralefenThemeDefault.headerStyleCenter;
    }
    // The stored name must match a constant of DralefenHeaderStyleLeft. A constant from the center
    // or right enum stored under this key is matched by name only, so if this enum has no constant
    // with that name, the getter logs the error and returns the default.
    DralefenHeaderStyleLeft getHeaderStyleLeft() {
        if (this.valuesMap.containsKey(appearance_headerStyle_left)) {
            String style = (String) this.valuesMap.get(appearance_headerStyle_left);
            try {
                return DralefenHeaderStyleLeft.valueOf(style);
            } catch (IllegalArgumentException e) {
                Logging.getInstance().e(TAG, "getHeaderStyleLeft", e);
            }
        }
        return DralefenThemeDefault.headerStyleLeft;
    }
    // Same name-based conversion as the other two header styles, against the
    // DralefenHeaderStyleRight constants, with the same logged fallback.
    DralefenHeaderStyleRight getHeaderStyleRight() {
        if (this.valuesMap.containsKey(appearance_headerStyle_right)) {
            String style = (String) this.valuesMap.get(appearance_headerStyle_right);
            try {
                return DralefenHeaderStyleRight.valueOf(style);
            } catch (IllegalArgumentException e) {
                Logging.getInstance().e(TAG, "getHeaderStyleRight", e);
            }
        }
        return DralefenThemeDefault.headerStyleRight;
    }

    // Returns a resource id, not a drawable, so the caller inflates it. An override stored with
    // setString(key, null) is still a present key and comes back as null.
    Integer getNavBackIcon() {
        if (this.valuesMap.containsKey(ic_nav_back)) {
            return (Integer) this.valuesMap.get(ic_nav_back);
        }
        return DralefenThemeDefault.navBackIcon;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Theme Defaults
    //|-----------------------------------------------------------------------------------------------------------------
    public Integer getGlobalAccentColor() {
        // This is one of only two public getters in the class. The presence of the key decides the
        // result, not a null check on the value: a key set to null through setString is present,
        // so this returns null instead of the default.
        if (this.valuesMap.containsKey(global_accent_color)) {
            return (Integer) this.valuesMap.get(global_accent_color);
        }
        return DralefenThemeDefault.accentColor;
    }
    // This file is the only place that pairs each key with its default, and the names differ: the
    // error color falls back to alertColor and the secondary background to surfaceColor.
    Integer getGlobalErrorColor() {
        if (this.valuesMap.containsKey(global_error_color)) {
            return (Integer) this.valuesMap.get(global_error_color);
        }
        return DralefenThemeDefault.alertColor;
    }
    Integer getPrimaryBackgroundColor() {
        if (this.valuesMap.containsKey(global_primaryBackground_color)) {
            return (Integer) this.valuesMap.get(global_primaryBackground_color);
        }
        return DralefenThemeDefault.backgroundColor;
    }
    Integer getSecondaryBackgroundColor() {
        if (this.valuesMap.containsKey(global_secondaryBackground_color)) {
            return (Integer) this.valuesMap.get(global_secondaryBackground_color);
        }
        return DralefenThemeDefault.surfaceColor;
    }
    Integer getPrimaryForegroundColor() {
        if (this.valuesMap.containsKey(global_primaryForeground_color)) {
            return (Integer) this.valuesMap.get(global_primaryForeground_color);
        }
        return DralefenThemeDefault.primaryColor;
    }
    Integer getSecondaryForegroundColor() {
        if (this.valuesMap.containsKey(global_secondaryForeground_color)) {
            return (Integer) this.valuesMap.get(global_secondaryForeground_color);
        }
        return DralefenThemeDefault.secondaryTextColor;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Barcode Coach Tip Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    String getBarcodeCoachingHeadline() {
        // The defaults here and in the other text getters are English literals in code rather than
        // string resources, so they do not change with the device locale. Only a setString
        // override changes them.
        if (this.valuesMap.containsKey(string_coachingTip_headline_barcode)) {
            return (String) this.valuesMap.get(string_coachingTip_headline_barcode);
        }
        return "Point at a barcode to search";
    }

    String getBarcodeCoachingBody() {
        if (this.valuesMap.containsKey(string_coachingTip_body_barcode)) {
            return (String) this.valuesMap.get(string_coachingTip_body_barcode);
        }
        return "Tap on the barcode to focus the camera and keep your device steady until the scanning finishes.";
    }

    // Returns a resource id for the caller to resolve. These background defaults come from
    // DralefenThemeDefault, while the texts above use literals.
    Integer getBarcodeCoachingBackground() {
        if (this.valuesMap.containsKey(bg_coachingTip_barcode)) {
            return (Integer) this.valuesMap.get(bg_coachingTip_barcode);
        }
        return DralefenThemeDefault.coachingBarcodeBackground;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Image Match Coach Tip Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    String getImageMatchCoachingHeadline() {
        if (this.valuesMap.containsKey(string_coachingTip_headline_imageMatch)) {
            return (String) this.valuesMap.get(string_coachingTip_headline_imageMatch);
        }
        return "Point at a tagged image to search";
    }

    String getImageMatchCoachingBody() {
        if (this.valuesMap.containsKey(string_coachingTip_body_imageMatch)) {
            return (String) this.valuesMap.get(string_coachingTip_body_imageMatch);
        }
        return "Tap on the image to focus the camera and keep your device steady.";
    }

    Integer getImageMatchCoachingBackground() {
        if (this.valuesMap.containsKey(bg_coachingTip_imageMatch)) {
            return (Integer) this.valuesMap.get(bg_coachingTip_imageMatch);
        }
        return DralefenThemeDefault.coachingImageMatchBackground;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Visual Search Coach Tip Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    String getVisualSearchCoachingHeadline() {
        if (this.valuesMap.containsKey(string_coachingTip_headline_visualSearch)) {
            return (String) this.valuesMap.get(string_coachingTip_headline_visualSearch);
        }
        return "Point at any item and tap to search";
    }

    String getVisualSearchCoachingBody() {
        if (this.valuesMap.containsKey(string_coachingTip_body_visualSearch)) {
            return (String) this.valuesMap.get(string_coachingTip_body_visualSearch);
        }
        return "Go ahead and start using visual search. All of your searches and results will be saved in your history.";
    }

    Integer getVisualSearchCoachingBackground() {
        if (this.valuesMap.containsKey(bg_coachingTip_visualSearch)) {
            return (Integer) this.valuesMap.get(bg_coachingTip_visualSearch);
        }
        return DralefenThemeDefault.coachingVisualSearchBackground;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Universal Lens Coach Tip Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    String getUniversalCoachingHeadline() {
        if (this.valuesMap.containsKey(string_coachingTip_headline_universal)) {
            return (String) this.valuesMap.get(string_coachingTip_headline_universal);
        }
        // Same default headline as visual search, but the key is separate, so overriding the
        // visual search headline does not change this one.
        return "Point at any item and tap to search";
    }

    String getUniversalCoachingBody() {
        if (this.valuesMap.containsKey(string_coachingTip_body_universal)) {
            return (String) this.valuesMap.get(string_coachingTip_body_universal);
        }
        return "Tap anywhere on the screen to perform a visual search. Barcodes and tagged images will automatically be detected.";
    }

    Integer getUniversalCoachingBackground() {
        if (this.valuesMap.containsKey(bg_coachingTip_universalLens)) {
            return (Integer) this.valuesMap.get(bg_coachingTip_universalLens);
        }
        return DralefenThemeDefault.coachingUniversalLensBackground;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Error Screen Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    String getImageErrorHeadline() {
        if (this.valuesMap.containsKey(error_string_type_image_headline)) {
            return (String) this.valuesMap.get(error_string_type_image_headline);
        }
        // The embedded \n forces a line break wherever the text is shown.
        return "We couldn't find any\nresults for this image";
    }

    String getImageErrorSubtitle() {
        if (this.valuesMap.containsKey(error_string_type_image_subtitle)) {
            return (String) this.valuesMap.get(error_string_type_image_subtitle);
        }
        return "Please close the app and try again.";
    }

    Bitmap getSystemErrorBitmap() {
        // resId is a boxed Integer, so an override that is null passes through to
        // decodeResourceBitmap and comes back as a null Bitmap, where the int-based icon getters
        // would throw NullPointerException when unboxing.
        Integer resId;
        if (this.valuesMap.containsKey(error_image_type_system)) {
            resId = (Integer) this.valuesMap.get(error_image_type_system);
        } else {
            resId = DralefenThemeDefault.errorImageIcon;
        }
        // A new Bitmap is decoded on every call, so callers that need it more than once should
        // keep the result.
        return decodeResourceBitmap(resId);
    }

    String getSystemErrorHeadline() {
        if (this.valuesMap.containsKey(error_string_type_system_headline)) {
            return (String) this.valuesMap.get(error_string_type_system_headline);
        }
        return "How embarrassing!\nWe ran into an issue.";
    }

    String getSystemErrorSubtitle() {
        if (this.valuesMap.containsKey(error_string_type_system_subtitle)) {
            return (String) this.valuesMap.get(error_string_type_system_subtitle);
        }
        return "Tip: Make sure your object is well lit and in focus, then tap again to start a new search.";
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- OPEN LENS BUTTONS
    //|-----------------------------------------------------------------------------------------------------------------
    // Lens ids: "dralefen.1D" barcode, "dralefen.2D" image match, "dralefen.3D" visual search
    Drawable getLensPickerOpenStateListDrawable(String searchTab, boolean isSelected) {
        // Switching on a String throws NullPointerException when searchTab is null, while any id
        // not listed here returns null. Example: ("dralefen.2D", true) returns
        // getOpenImageMatchSelectedStateList().
        switch (searchTab) {
            case "dralefen.1D":
                // isSelected changes only the resting icon. For barcode, both lists show the same
                // pressed icon while touched.
                return isSelected ? getOpenBarcodeSelectedStateList() : getOpenBarcodeStateList();
            case "dralefen.2D":
                return isSelected ? getOpenImageMatchSelectedStateList() : getOpenImageMatchStateList();
            case "dralefen.3D":
                return isSelected ? getOpenVisualSearchSelectedStateList() : getOpenVisualSearchStateList();
            default: return null;
        }
    }

    //Barcode---------------------
    private Drawable getOpenBarcodeUnselectedDrawable() {
        // resId is a primitive int, so an override that is null (set through setString) throws
        // NullPointerException when unboxed, unlike getSystemErrorBitmap. Every private drawable
        // getter below follows this same lookup.
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_unselected_barcode)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_unselected_barcode);
        } else {
            resId = DralefenThemeDefault.lensPickerBarcodeUnselectedIcon;
        }
        // The null third argument is the Theme, so theme attributes referenced inside the vector
        // are not resolved. A new drawable is created on each call, so views never share one
        // drawable's state.
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getOpenBarcodeSelectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_selected_barcode)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_selected_barcode);
        } else {
            resId = DralefenThemeDefault.lensPickerBarcodeSelectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getOpenBarcodePressedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_pressed_barcode)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_pressed_barcode);
        } else {
            resId = DralefenThemeDefault.lensPickerBarcodePressedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    // A new StateListDrawable is built on each call, so each button gets its own instance.
    StateListDrawable getOpenBarcodeStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose state set matches the view's state, so the
        // pressed entry has to come first. For a view in state {pressed, enabled}, the first entry
        // matches and shows the pressed icon.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getOpenBarcodePressedDrawable());
        // An empty state set matches every state, so it acts as the fallback and must be added
        // last. Added first, it would hide the pressed icon.
        stateListDrawable.addState(new int[]{}, getOpenBarcodeUnselectedDrawable());
        return stateListDrawable;
    }
    // Same order as getOpenBarcodeStateList: the pressed icon first, then the selected icon as the
    // resting image.
    StateListDrawable getOpenBarcodeSelectedStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getOpenBarcodePressedDrawable());
        stateListDrawable.addState(new int[]{}, getOpenBarcodeSelectedDrawable());
        return stateListDrawable;
    }

    //Image Match-----------------
    private Drawable getOpenImageMatchUnselectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_unselected_imageMatch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_unselected_imageMatch);
        } else {
            resId = DralefenThemeDefault.lensPickerImageMatchUnselectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getOpenImageMatchSelectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_selected_imageMatch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_selected_imageMatch);
        } else {
            resId = DralefenThemeDefault.lensPickerImageMatchSelectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getOpenImageMatchPressedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_pressed_imageMatch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_pressed_imageMatch);
        } else {
            resId = DralefenThemeDefault.lensPickerImageMatchPressedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    // Image-match counterpart of getOpenBarcodeStateList, with the pressed icon first and the
    // unselected icon as the fallback.
    StateListDrawable getOpenImageMatchStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getOpenImageMatchPressedDrawable());
        stateListDrawable.addState(new int[]{}, getOpenImageMatchUnselectedDrawable());
        return stateListDrawable;
    }
    StateListDrawable getOpenImageMatchSelectedStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getOpenImageMatchSelectedDrawable());
        stateListDrawable.addState(new int[]{}, getOpenImageMatchSelectedDrawable());
        return stateListDrawable;
    }

    //Visual Search---------------
    private Drawable getOpenVisualSearchUnselectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_unselected_visualSearch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_unselected_visualSearch);
        } else {
            resId = DralefenThemeDefault.lensPickerVisualSearchUnselectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getOpenVisualSearchSelectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_selected_visualSearch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_selected_visualSearch);
        } else {
            resId = DralefenThemeDefault.lensPickerVisualSearchSelectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getOpenVisualSearchPressedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_open_pressed_visualSearch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_open_pressed_visualSearch);
        } else {
            resId = DralefenThemeDefault.lensPickerVisualSearchPressedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    // Visual-search counterpart, built in the same pressed-then-fallback order.
    StateListDrawable getOpenVisualSearchStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getOpenVisualSearchPressedDrawable());
        stateListDrawable.addState(new int[]{}, getOpenVisualSearchUnselectedDrawable());
        return stateListDrawable;
    }
    // Pressed icon first, then the selected visual-search icon for every other state.
    StateListDrawable getOpenVisualSearchSelectedStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getOpenVisualSearchPressedDrawable());
        stateListDrawable.addState(new int[]{}, getOpenVisualSearchSelectedDrawable());
        return stateListDrawable;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- CLOSE LENS BUTTONS
    //|-----------------------------------------------------------------------------------------------------------------
    private Integer getCloseButtonBackgroundColor() {
        // The close-button colors fall back to default fields whose names differ from these keys,
        // and that pairing is fixed only here.
        if (this.valuesMap.containsKey(lens_btn_picker_close_background_color)) {
            return (Integer) this.valuesMap.get(lens_btn_picker_close_background_color);
        }
        return DralefenThemeDefault.toolbarTextColor;
    }
    private Integer getCloseButtonTintColor() {
        if (this.valuesMap.containsKey(lens_btn_picker_close_tint_color)) {
            return (Integer) this.valuesMap.get(lens_btn_picker_close_tint_color);
        }
        return DralefenThemeDefault.buttonTextColor;
    }
    private Integer getCloseButtonSelectionBackgroundColor() {
        if (this.valuesMap.containsKey(lens_btn_picker_close_background_selection_color)) {
            return (Integer) this.valuesMap.get(lens_btn_picker_close_background_selection_color);
        }
        return DralefenThemeDefault.toolbarTitleColor;
    }
    private Integer getCloseButtonSelectionTintColor() {
        if (this.valuesMap.containsKey(lens_btn_picker_close_selection_tint_color)) {
            return (Integer) this.valuesMap.get(lens_btn_picker_close_selection_tint_color);
        }
        return DralefenThemeDefault.buttonBackgroundColor;
    }

    // Rows of states and entries of colors correspond by index, and ColorStateList returns the
    // color of the first state row that matches. So {pressed} gets the selection background and
    // every other state falls through to the empty row's plain background.
    ColorStateList getCloseButtonBackgroundColorStateList() {
        final int states[][] = {new int[]{android.R.attr.state_pressed}, new int[]{}};
        // Each Integer is unboxed into the int array, so an override that is null under any of the
        // four close-button keys throws NullPointerException here.
        final int colors[] = {getCloseButtonSelectionBackgroundColor(), getCloseButtonBackgroundColor()};
        return new ColorStateList(states, colors);
    }

    // Same two-row pressed/default layout as the background list, using the tint pair instead.
    ColorStateList getCloseButtonTintColorStateList() {
        final int states[][] = {new int[]{android.R.attr.state_pressed}, new int[]{}};
        final int colors[] = {getCloseButtonSelectionTintColor(), getCloseButtonTintColor()};
        return new ColorStateList(states, colors);
    }

    // Public, unlike the opened-state variant. Same lens ids as
    // getLensPickerOpenStateListDrawable, and the same outcomes for a null id
    // (NullPointerException) and an unknown id (null).
    public Drawable getLensPickerClosedStateListDrawable(String searchTab) {
        switch (searchTab) {
            case "dralefen.1D":
                return getClosedBarcodeStateList();
            case "dralefen.2D":
                return getClosedImageMatchStateList();
            case "dralefen.3D":
                return getClosedVisualSearchStateList();
            default: return null;
        }
    }

    //Barcode---------------------
    private Drawable getClosedBarcodePressedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_closed_pressed_barcode)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_closed_pressed_barcode);
        } else {
            resId = DralefenThemeDefault.lensPickerBarcodeClosedPressedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getClosedBarcodeSelectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_closed_selected_barcode)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_closed_selected_barcode);
        } else {
            resId = DralefenThemeDefault.lensPickerBarcodeClosedSelectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    // The pressed closed icon comes first; the selected closed icon then serves as the fallback
    // for every other state, because closed buttons have no unselected variant.
    StateListDrawable getClosedBarcodeStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getClosedBarcodePressedDrawable());
        stateListDrawable.addState(new int[]{}, getClosedBarcodeSelectedDrawable());
        return stateListDrawable;
    }

    //Image Match---------------------
    private Drawable getClosedImageMatchPressedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_closed_pressed_imageMatch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_closed_pressed_imageMatch);
        } else {
            resId = DralefenThemeDefault.lensPickerImageMatchClosedPressedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getClosedImageMatchSelectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_closed_selected_imageMatch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_closed_selected_imageMatch);
        } else {
            resId = DralefenThemeDefault.lensPickerImageMatchClosedSelectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    // Image-match closed list, built in the same pressed-then-selected order.
    StateListDrawable getClosedImageMatchStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getClosedImageMatchPressedDrawable());
        stateListDrawable.addState(new int[]{}, getClosedImageMatchSelectedDrawable());
        return stateListDrawable;
    }

    //Visual Search---------------------
    private Drawable getClosedVisualSearchPressedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_closed_pressed_visualSearch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_closed_pressed_visualSearch);
        } else {
            resId = DralefenThemeDefault.lensPickerVisualSearchClosedPressedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    private Drawable getClosedVisualSearchSelectedDrawable() {
        int resId;
        if (this.valuesMap.containsKey(ic_nav_lensPicker_closed_selected_visualSearch)) {
            resId = (Integer) this.valuesMap.get(ic_nav_lensPicker_closed_selected_visualSearch);
        } else {
            resId = DralefenThemeDefault.lensPickerVisualSearchClosedSelectedIcon;
        }
        return VectorDrawableCompat.create(resources, resId, null);
    }
    // Visual-search closed list, built in the same pressed-then-selected order.
    StateListDrawable getClosedVisualSearchStateList() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getClosedVisualSearchPressedDrawable());
        stateListDrawable.addState(new int[]{}, getClosedVisualSearchSelectedDrawable());
        return stateListDrawable;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Lens Title Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    String getBarcodeLensLabel() {
        // The picker labels default to English literals; each lens has its own key, so each label
        // can be overridden separately.
        if (this.valuesMap.containsKey(string_lens_barcode)) {
            return (String) this.valuesMap.get(string_lens_barcode);
        }
        return "Barcode";
    }

    String getImageMatchLensLabel() {
        if (this.valuesMap.containsKey(string_lens_imageMatch)) {
            return (String) this.valuesMap.get(string_lens_imageMatch);
        }
        return "Image Match";
    }

    String getVisualSearchLensLabel() {
        if (this.valuesMap.containsKey(string_lens_visualSearch)) {
            return (String) this.valuesMap.get(string_lens_visualSearch);
        }
        return "Visual Search";
    }

//|-----------------------------------------------------------------------------------------------------------------
    //|- App Nav Overrides
    //|-----------------------------------------------------------------------------------------------------------------
    Integer getHelpIcon() {
        if (this.valuesMap.containsKey(ic_help)) {
            return (Integer) this.valuesMap.get(ic_help);
        }
        return DralefenThemeDefault.helpIcon;
    }

    Integer getSettingsIcon() {
        if (this.valuesMap.containsKey(ic_nav_settings)) {
            return (Integer) this.valuesMap.get(ic_nav_settings);
        }
        return DralefenThemeDefault.navSettingsIcon;
    }

    // With no override this returns DralefenThemeDefault.defaultNoIcon, a resource id like the
    // other icon getters return.
    Integer getNavStripImage() {
        if (this.valuesMap.containsKey(bg_nav_stripImage)) {
            return (Integer) this.valuesMap.get(bg_nav_stripImage);
        }
        return DralefenThemeDefault.defaultNoIcon;
    }

    // Overridden through setString on string_appTitle; otherwise the literal "Search" is returned.
    String getAppTitle() {
        if (this.valuesMap.containsKey(string_appTitle)) {
            return (String) this.valuesMap.get(string_appTitle);
        }
        return "Search";
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Helpers
    //|-----------------------------------------------------------------------------------------------------------------
    private Bitmap decodeResourceBitmap(Integer id){
        // A null id returns null without calling BitmapFactory. A non-null id is decoded at full
        // resolution on each call, and decodeResource returns null if the resource cannot be
        // decoded as an image.
        return id != null ? BitmapFactory.decodeResource(resources, id) : null;
    }

    //|-----------------------------------------------------------------------------------------------------------------
    //|- Fonts, Corner Radius, Empty Content
    //|-----------------------------------------------------------------------------------------------------------------

    Integer getPrimaryFont() {
        // Font getters return resource ids, stored with setResourceId, and leave loading the
        // typeface to the caller.
        if (this.valuesMap.containsKey(global_primary_font)) {
            return (Integer) this.valuesMap.get(global_primary_font);
        }
        return DralefenThemeDefault.primaryFont;
    }

    Integer getSecondaryFont() {
        if (this.valuesMap.containsKey(global_secondary_font)) {
            return (Integer) this.valuesMap.get(global_secondary_font);
        }
        return DralefenThemeDefault.secondaryFont;
    }

    Integer getHeadlineFont() {
        if (this.valuesMap.containsKey(global_headline_font)) {
            return (Integer) this.valuesMap.get(global_headline_font);
        }
        return DralefenThemeDefault.headlineFont;
    }

    Integer getTitleFont() {
        if (this.valuesMap.containsKey(global_title_font)) {
            return (Integer) this.valuesMap.get(global_title_font);
        }
        return DralefenThemeDefault.titleFont;
    }

    // Unlike the other getters, the fallback is a literal -1f instead of a DralefenThemeDefault
    // field. A stored Float, including one set to -1f, is returned unchanged.
    Float getCornerRadius() {
        if (this.valuesMap.containsKey(userImage_global_cornerRadius)) {
            return (Float) this.valuesMap.get(userImage_global_cornerRadius);
        }
        return -1f;
    }

    // Returns the resource id of the image for empty content, which falls back to
    // DralefenThemeDefault.emptySearchIcon when no override is set.
    Integer getEmptyContentImage() {
        if (this.valuesMap.containsKey(bg_emptyContentImage)) {
            return (Integer) this.valuesMap.get(bg_emptyContentImage);
        }
        return DralefenThemeDefault.emptySearchIcon;
    }
}
