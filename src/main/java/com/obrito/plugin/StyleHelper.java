package com.obrito.plugin;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The registration screens' styling, over ColorStyles.
 */
final class StyleHelper {

    private StyleHelper() {
    }

    static void styleText(TextView view) {
        ColorStyles.applyFontColor(view);
    }

    static void styleInput(EditText input, Context context) {
        ColorStyles.applyProgressBarTint(input, context);
    }

    static int getInputTextColor() {
        return ColorStyles.getFontColor();
    }

    static void styleButton(AppCompatButton button, String colorKey, String textColorKey) {
        ColorStyles.applyButtonColors(button, colorKey, textColorKey);
    }

    static void styleSecondaryButton(AppCompatButton button, String colorKey, String textColorKey) {
        ColorStyles.applySecondaryButtonColors(button, colorKey, textColorKey);
    }
}
