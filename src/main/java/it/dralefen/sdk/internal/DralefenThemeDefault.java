/*
 * Built-in theme values held as package-level constants: header styles, drawable resource IDs for
 * icons, coaching backgrounds and lens-picker states, ARGB colours and font resource IDs. They are
 * boxed Integers, so an entry can be null, as defaultNoIcon is.
 */
package it.dralefen.sdk.internal;

import android.graphics.Color;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenHeaderStyleCenter;
import it.dralefen.sdk.DralefenHeaderStyleLeft;
import it.dralefen.sdk.DralefenHeaderStyleRight;

class DralefenThemeDefault {
    /**
     * Default header layout: a title in the centre, a back button on the left and help on the
     * right.
     */
    static final DralefenHeaderStyleCenter headerStyleCenter = DralefenHeaderStyleCenter.TITLE;
    static final DralefenHeaderStyleLeft headerStyleLeft = DralefenHeaderStyleLeft.BACK_BUTTON;
    static final DralefenHeaderStyleRight headerStyleRight = DralefenHeaderStyleRight.HELP;

    /**
     * Null rather than a resource ID, so code reading these values must handle a missing icon.
     */
    static final Integer defaultNoIcon = null;
    static final Integer navBackIcon = R.drawable.dralefen_ic_nav_back;
    static final Integer navSettingsIcon = R.drawable.dralefen_ic_nav_settings;
    static final Integer helpIcon = R.drawable.dralefen_ic_help;

    /**
     * One background drawable per coaching tip kind: barcode, image match, visual search and
     * universal lens.
     */
    static final Integer coachingBarcodeBackground = R.drawable.dralefen_bg_coaching_tip_barcode;
    static final Integer coachingImageMatchBackground = R.drawable.dralefen_bg_coaching_tip_image_match;
    static final Integer coachingVisualSearchBackground = R.drawable.dralefen_bg_coaching_tip_visual_search;
    static final Integer coachingUniversalLensBackground = R.drawable.dralefen_bg_coaching_tip_universal_lens;

    static final Integer errorImageIcon = R.drawable.dralefen_ic_error_image_type_system;

    /**
     * The open lens picker has three states per mode, unselected, selected and pressed, for
     * barcode, image match and visual search.
     */
    static final Integer lensPickerBarcodeUnselectedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_unselected_barcode;
    static final Integer lensPickerBarcodeSelectedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_selected_barcode;
    static final Integer lensPickerBarcodePressedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_pressed_barcode;

    static final Integer lensPickerImageMatchUnselectedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_unselected_imagematch;
    static final Integer lensPickerImageMatchSelectedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_selected_imagematch;
    static final Integer lensPickerImageMatchPressedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_pressed_imagematch;

    static final Integer lensPickerVisualSearchUnselectedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_unselected_visualsearch;
    static final Integer lensPickerVisualSearchSelectedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_selected_visualsearch;
    static final Integer lensPickerVisualSearchPressedIcon = R.drawable.dralefen_ic_nav_lenspicker_open_pressed_visualsearch;

    /**
     * Color.argb packs alpha, red, green and blue into one int. All four colours are fully opaque:
     * text and titles are black, and button text and background are both white.
     */
    static final Integer toolbarTextColor = Color.argb(255, 0, 0, 0);
    static final Integer toolbarTitleColor = Color.argb(255, 0, 0, 0);
    static final Integer buttonTextColor = Color.argb(255, 255, 255, 255);
    static final Integer buttonBackgroundColor = Color.argb(255, 255, 255, 255);

    /**
     * The closed picker defines only selected and pressed icons for each of the three modes.
     */
    static final Integer lensPickerBarcodeClosedSelectedIcon = R.drawable.dralefen_ic_nav_lenspicker_closed_selected_barcode;
    static final Integer lensPickerBarcodeClosedPressedIcon = R.drawable.dralefen_ic_nav_lenspicker_closed_pressed_barcode;
    static final Integer lensPickerImageMatchClosedSelectedIcon = R.drawable.dralefen_ic_nav_lenspicker_closed_selected_imagematch;
    static final Integer lensPickerImageMatchClosedPressedIcon = R.drawable.dralefen_ic_nav_lenspicker_closed_pressed_imagematch;
    static final Integer lensPickerVisualSearchClosedSelectedIcon = R.drawable.dralefen_ic_nav_lenspicker_closed_selected_visualsearch;
    static final Integer lensPickerVisualSearchClosedPressedIcon = R.drawable.dralefen_ic_nav_lenspicker_closed_pressed_visualsearch;

    static final Integer accentColor = Color.argb(255, 0, 118, 255);
    static final Integer alertColor = Color.argb(255, 255, 86, 48);

    static final Integer backgroundColor = Color.argb(255, 250, 250, 251);
    static final Integer surfaceColor = Color.argb(255, 255, 255, 255);

    /**
     * Primary is opaque black, the same value as toolbarTextColor and toolbarTitleColor.
     */
    static final Integer primaryColor = Color.argb(255, 0, 0, 0);
    static final Integer secondaryTextColor = Color.argb(255, 142, 142, 147);

    /**
     * Font resource IDs for the four text roles, from headline down to secondary.
     */
    static final Integer headlineFont = R.font.global_headline_font;
    static final Integer titleFont = R.font.global_title_font;
    static final Integer primaryFont = R.font.global_primary_font;
    static final Integer secondaryFont = R.font.global_secondary_font;

    static final Integer emptySearchIcon = R.drawable.dralefen_ic_empty_search;
}
