package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import it.dralefen.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * TextView whose colour and typeface come from the shared Dralefen theme. The dralefenColorTheme and
 * dralefenFontTheme XML attributes choose which ones.
 */
public class DralefenFontTextView extends AppCompatTextView {

    /**
     * These values must match those the styleable declares for dralefenFontTheme. When the attribute
     * is absent, 0 is read, which matches no case and keeps the default typeface.
     */
    private static final int FONT_THEME_GLOBAL_PRIMARY = 1;
    private static final int FONT_THEME_GLOBAL_SECONDARY = 2;
    private static final int FONT_THEME_GLOBAL_HEADLINE = 3;
    private static final int FONT_THEME_GLOBAL_TITLE = 4;

    @IntDef({ FONT_THEME_GLOBAL_PRIMARY, FONT_THEME_GLOBAL_SECONDARY, FONT_THEME_GLOBAL_HEADLINE, FONT_THEME_GLOBAL_TITLE })
    @Retention(RetentionPolicy.SOURCE)
    @interface FontTheme {}

    /**
     * These values must match those the styleable declares for dralefenColorTheme. When the attribute
     * is absent, 0 is read, which matches no case and keeps the default text colour.
     */
    private static final int COLOR_THEME_GLOBAL_PRIMARY = 1;
    private static final int COLOR_THEME_GLOBAL_SECONDARY = 2;
    private static final int COLOR_THEME_GLOBAL_ACCENT = 3;
    private static final int COLOR_THEME_GLOBAL_ERROR = 4;

    @IntDef({ COLOR_THEME_GLOBAL_PRIMARY, COLOR_THEME_GLOBAL_SECONDARY, COLOR_THEME_GLOBAL_ACCENT, COLOR_THEME_GLOBAL_ERROR })
    @Retention(RetentionPolicy.SOURCE)
    @interface ColorTheme {}

    private DralefenThemeImpl theme;

    /**
     * Without attributes nothing is themed, and the theme field stays null.
     */
    public DralefenFontTextView(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public DralefenFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public DralefenFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DralefenFontTextView, defStyleAttr, 0);
            try {
                // The cast needs the shared theme to be a DralefenThemeImpl, or inflation fails with
                // ClassCastException.
                theme = (DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme();
                @ColorTheme int colorTheme = array.getInteger(R.styleable.DralefenFontTextView_dralefenColorTheme, 0);
                setTextColorWithColorTheme(colorTheme);

                @FontTheme int fontTheme = array.getInteger(R.styleable.DralefenFontTextView_dralefenFontTheme, 0);
                setTypefaceWithFontTheme(fontTheme);
            } finally {
                // Recycled in finally, so the TypedArray is released even if the theme lookup
                // throws.
                array.recycle();
            }
        }
    }

    /**
     * The parameter hides the field of the same name, so this.theme is the DralefenThemeImpl.
     */
    private void setTextColorWithColorTheme(@ColorTheme int theme) {
        switch (theme) {
            case COLOR_THEME_GLOBAL_PRIMARY:
                this.setTextColor(this.theme.getPrimaryForegroundColor());
                break;
            case COLOR_THEME_GLOBAL_SECONDARY:
                this.setTextColor(this.theme.getSecondaryForegroundColor());
            break;
            case COLOR_THEME_GLOBAL_ACCENT:
                this.setTextColor(this.theme.getGlobalAccentColor());
                break;
            case COLOR_THEME_GLOBAL_ERROR:
                this.setTextColor(this.theme.getGlobalErrorColor());
            break;
        }
    }

    private void setTypefaceWithFontTheme(@FontTheme int theme) {
        switch (theme) {
            case FONT_THEME_GLOBAL_PRIMARY:
                this.setTypeface(ResourcesCompat.getFont(getContext(), this.theme.getPrimaryFont()));
                break;
            case FONT_THEME_GLOBAL_SECONDARY:
                this.setTypeface(ResourcesCompat.getFont(getContext(), this.theme.getSecondaryFont()));
                break;
            case FONT_THEME_GLOBAL_HEADLINE:
                this.setTypeface(ResourcesCompat.getFont(getContext(), this.theme.getHeadlineFont()));
                break;
            case FONT_THEME_GLOBAL_TITLE:
                this.setTypeface(ResourcesCompat.getFont(getContext(), this.theme.getTitleFont()));
                break;
        }
    }
}
