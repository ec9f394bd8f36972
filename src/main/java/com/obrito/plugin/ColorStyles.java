/*
 * Resolves colors from the PlugInConfig singleton, or from a config passed in, and applies them to
 * views: plain text colors, enabled/disabled state lists for buttons and compound buttons,
 * checked/unchecked tints for switches, a progress-bar color filter, and clickable colored spans
 * inside TextViews. Most lookups pass getColorOr three things: a mapped style key, a fallback key
 * and a hard-coded default color. That lets callers restyle one widget while others keep the
 * shared key. The span helpers either rebuild the text from a String or add spans to the view's
 * current text, and each one that adds a ClickableSpan also makes sure LinkMovementMethod is
 * installed so taps reach it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TintableCompoundButton;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class ColorStyles {

    /**
     * Row 0 matches enabled views and row 1 matches views that are not enabled. Color arrays built
     * against it must list the enabled color first, e.g. {bgColor, offColor}.
     */
    public static final int[][] enabledStates = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}
    };

    /**
     * ColorStateList uses the first row that matches, and the empty row matches every state, so it
     * must stay last. A checked switch takes index 0 and any other state falls to index 1.
     */
    private static final int[][] checkedStates = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
    };

    public static int getPrimaryFontColor(@NonNull PlugInConfig config, String mappedStyle){
        return config.getColorOr(mappedStyle, "nav_font_Color_prim", Color.BLACK);
    }

    public static int getSecondaryFontColor(@NonNull PlugInConfig config, String mappedStyle){
        return config.getColorOr(mappedStyle, "nav_font_Color_sec", Color.LTGRAY);
    }

    public static int getNavBackgroundColor(@NonNull PlugInConfig config, String mappedStyle){
        return config.getColorOr(mappedStyle, "nav_font_Color_bg", Color.GRAY);
    }

    /**
     * Unlike the other getters, this one calls getColor without a default and maps a null result
     * to black itself.
     */
    public static int getFontColor() {
        Integer color = PlugInConfig.getInstance().getColor("font_color");
        if(color == null) return(Color.BLACK);
        return(color);
    }

    public static int getLinkColor() {
        return PlugInConfig.getInstance().getColor("link_color", Color.BLUE);
    }

    /**
     * Boxed overload that takes a mapped style; link_color and blue are passed to getColorOr as
     * the alternatives.
     */
    public static Integer getLinkColor(String mappedStyle) {
        return(PlugInConfig.getInstance().getColorOr(mappedStyle, "link_color", Color.BLUE));
    }

    public static int getButtonColor(String mappedStyle) {
        return PlugInConfig.getInstance().getColorOr(mappedStyle, "button_color", Color.GRAY);
    }


    /**
     * Here mappedStyle is used directly as a config key, with light gray as the default and no
     * shared fallback key.
     */
    public static void applyBackgroundColor(View v, String mappedStyle) {
        int color = getConfigColor(mappedStyle, Color.LTGRAY);
        v.setBackgroundColor(color);
    }

    private static Integer getConfigColor(String key, int defaultColor) {
        return (PlugInConfig.getInstance().getColor(key, defaultColor));
    }

    public static void applyLinkColor(TextView v) {
        applyTextColor(v, "link_color", "link_color", Color.BLUE);
    }

    /**
     * Shared by the four applyLinkColor/applyFontColor overloads. The overloads without a style
     * pass the same key twice, e.g. font_color as both the mapped and the fallback key.
     */
    private static void applyTextColor(TextView v, String mappedStyle, String defaultStyle, int defaultColor) {
        int color = PlugInConfig.getInstance().getColorOr(mappedStyle, defaultStyle, defaultColor);
        v.setTextColor(color);
    }

    public static void applyLinkColor(TextView v, String mappedStyle) {
        applyTextColor(v, mappedStyle, "link_color", Color.BLUE);
    }

    public static void applyFontColor(TextView v) {
        applyTextColor(v, "font_color", "font_color", Color.BLACK);
    }

    public static void applyFontColor(TextView v, String mappedStyle) {
        applyTextColor(v, mappedStyle, "font_color", Color.BLACK);
    }

    public static void applyButtonColors(AppCompatButton v, String mappedStyle, String fontStyle) {
        applyButtonColors(v, mappedStyle, fontStyle,
                "button_color", "button_font_color");
    }

    /**
     * Background and text each get an enabled/disabled ColorStateList, so enabling or disabling
     * the button switches colors with no further calls. The enabled colors come from the caller's
     * style keys, with secondaryBgKey and secondaryFontKey as fallbacks. The disabled colors
     * always come from the fixed button_disabled keys. The background is applied as a tint through
     * ViewCompat, so the background drawable itself is kept.
     */
    public static void applyButtonColors(AppCompatButton button, String mappedStyle, String fontStyle, String secondaryBgKey, String secondaryFontKey) {
        int bgColor = PlugInConfig.getInstance().getColorOr(mappedStyle, secondaryBgKey, Color.RED);
        int offColor = PlugInConfig.getInstance().getColorOr("button_disabled_color",
                                                             "button_disabled_color", Color.GRAY);
        
        ColorStateList buttonColors = new ColorStateList(
                enabledStates,
                new int[] {bgColor, offColor}
        );
        ViewCompat.setBackgroundTintList(button, buttonColors);

        int font = PlugInConfig.getInstance().getColorOr(fontStyle, secondaryFontKey, Color.WHITE);
        int fontDisabled = PlugInConfig.getInstance().getColorOr("button_disabled_font_color",
                "button_disabled_font_color", Color.BLACK);
        ColorStateList fontColors = new ColorStateList(
                enabledStates,
                new int[] {font, fontDisabled}
        );
        button.setTextColor(fontColors);
    }

    /**
     * Same as applyButtonColors, but passes the _sec keys, e.g. button_color_sec, as the
     * fallbacks.
     */
    public static void applySecondaryButtonColors(AppCompatButton v, String mappedStyle, String fontStyle) {
        applyButtonColors(v, mappedStyle, fontStyle,
                "button_color_sec", "button_font_color_sec");
    }


    /**
     * Applies only on API 23 (M) and later; on older versions the button keeps its existing tint.
     */
    public static void applyButtonTint(TintableCompoundButton sw) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sw.setSupportButtonTintList(getButtonTintList());
        }
    }

    /**
     * Keyed on enabled state: enabled views get button_color (default red) and disabled ones get
     * button_disabled_color (default dark gray).
     */
    public static ColorStateList getButtonTintList() {
        int checked   = getConfigColor("button_color", Color.RED);
        int unchecked = getConfigColor("button_disabled_color", Color.DKGRAY);
        ColorStateList tintList = new ColorStateList(
                enabledStates,
                new int[] {checked, unchecked}
        );
        return tintList;
    }

    /**
     * Like the no-argument overload, but the enabled color comes from mappedStyle with
     * button_color as the fallback. The disabled color is still read only from
     * button_disabled_color.
     */
    public static ColorStateList getButtonTintList(String mappedStyle) {
        int checked   = PlugInConfig.getInstance().getColorOr(mappedStyle, "button_color", Color.RED);
        int unchecked = PlugInConfig.getInstance().getColor("button_disabled_color", Color.DKGRAY);
        ColorStateList tintList = new ColorStateList(
                enabledStates,
                new int[] {checked, unchecked}
        );
        return tintList;
    }

    /**
     * mutate() gives this view its own drawable state, so the SRC_ATOP filter does not tint other
     * views that share the same background resource. Any failure, such as a view with no
     * background, is swallowed and the bar keeps its current look.
     */
    public static void applyProgressBarTint(View progressBar, Context context) {
        try {
            int color = context.getResources().getColor(R.color.sypi_progressBar);
            Drawable d = progressBar.getBackground();
            d = d.mutate();
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Throwable x) {
            // ignored
        }
    }

    /**
     * Both tints use checkedStates. When checked, the track gets button_color and the thumb gets
     * its 0.8-scaled variant from ViewUtils.scaleColor. Otherwise the track gets the scaled
     * disabled color and the thumb the unscaled one.
     */
    public static void applySwitchTint(SwitchCompat sw, String mappedStyle) {
        int checked   = PlugInConfig.getInstance().getColorOr(mappedStyle, "button_color", Color.RED);
        int unchecked = PlugInConfig.getInstance().getColor("button_disabled_color", Color.DKGRAY);
        int checkedThumb = ViewUtils.scaleColor(checked, 0.8f);
        int uncheckedThumb = ViewUtils.scaleColor(unchecked, 0.8f);
        sw.setTrackTintList(    new ColorStateList(checkedStates, new int[] {checked ,       uncheckedThumb}));
        sw.setThumbTintList(    new ColorStateList(checkedStates, new int[] {checkedThumb, unchecked}));
    }

    /**
     * Colors the whole body with bodyTextColor, then makes only the first occurrence of toLinkify
     * clickable and recolored; later occurrences stay plain. For body "Read the terms here" and
     * toLinkify "terms", indexOf gives 9 and endIndex 14, so characters 9 to 13 become the link.
     */
    public static void linkifyText(TextView view,
                                   ClickableSpan link,
                                   String body,
                                   String toLinkify,
                                   int bodyTextColor,
                                   int bodyLinkColor) {

        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(toLinkify)) return;
        int startPosition = body.indexOf(toLinkify);
        // Returns without change when toLinkify is not found.
        if (startPosition < 0) return;

        SpannableStringBuilder ssb = new SpannableStringBuilder(body);

        int fullLen  = ssb.length();
        int linkLen  = toLinkify.length();
        int endIndex = startPosition + linkLen;

        ssb.setSpan(new ForegroundColorSpan(bodyTextColor),
                        0,
                        fullLen,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(link,
                        startPosition,
                        endIndex,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

        // This span is added after the whole-body color span, so within the link range it is the
        // later span and its color is the one drawn.
        ssb.setSpan(new ForegroundColorSpan(bodyLinkColor),
                        startPosition,
                        endIndex,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Makes the entire body a single link in bodyTextColor, with no substring search. An empty or
     * null body leaves the view unchanged.
     */
    public static void applyClickableSpan(TextView view,
                                          ClickableSpan link,
                                          String body,
                                          int bodyTextColor) {
        if (TextUtils.isEmpty(body)) return;

        SpannableStringBuilder ssb = new SpannableStringBuilder(body);
        int fullLen  = ssb.length();

        ssb.setSpan(link,
                        0,
                        fullLen,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ForegroundColorSpan(bodyTextColor),
                        0,
                        fullLen,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Searches the view's current text rather than a supplied body, so it works on text that is
     * already set. A color of 0 counts as no color and aborts. For text "Call us now" and
     * subString "us", start is 5 and end is 7. A missing substring gives start -1, which returns
     * before end is used.
     */
    public static void linkifySubstring(TextView view, String subString, int subStringColor, ClickableSpan clickableSpan) {
        if (view  == null) return;
        if (TextUtils.isEmpty(subString)) return;
        if (subStringColor == 0) return;
        if (clickableSpan == null) return;
        int start = view.getText().toString().indexOf(subString);
        int end = start + subString.length();
        if (start == -1) return;
        applyClickableRange(view, start, end, subStringColor, clickableSpan);
    }

    /**
     * When the text is already Spannable, spans are added to it in place, so spans from earlier
     * calls survive. Otherwise the text is wrapped in a new SpannableString. The method returns
     * silently when start is negative or end runs past the text length.
     */
    public static void applyClickableRange(TextView view, int start, int end, int subStringColor, ClickableSpan clickableSpan) {
        if (view  == null) return;
        if (start < 0) return;
        if (subStringColor == 0) return;
        if (clickableSpan == null) return;

        CharSequence text = view.getText();

        if(end > text.toString().length()){
            return; //Defensive check to rule out Index out of bound exception crash
        }

        Spannable spString = text instanceof Spannable ? ((Spannable) text) : SpannableString.valueOf(text);
        spString.setSpan(clickableSpan, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new ForegroundColorSpan(subStringColor), start, end, SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text is set again so the view shows the updated spans. The movement method is
        // replaced only when it is not already a LinkMovementMethod.
        view.setText(spString);
        MovementMethod mm = view.getMovementMethod();
        if ((mm == null) || !(mm instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
