/*
 * One selectable entry in the lens picker. It inflates the selected or unselected layout into
 * itself, shows the lens label, and sets the icon from the shared theme's state-list drawable for
 * this lens and selection state. LensPickerView reads getLensId from it when the entry is clicked.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

public class LensPickerItemView extends FrameLayout {

    private final LensPickerViewModel lens;

    public LensPickerItemView(Context context, LensPickerViewModel lens, boolean isSelected) {
        super(context);
        this.lens = lens;
        setupView(isSelected);
    }

    public String getLensId() {
        return this.lens.getLensId();
    }

    private void setupView(boolean isSelected) {
        // Selection is fixed at construction; showing a different state means building a new item
        // view.
        int layoutId = isSelected ? R.layout.dralefen_lens_picker_item_view_selected : R.layout.dralefen_lens_picker_item_view_unselected;
        // Attaches the inflated layout as children of this FrameLayout, so the findViewById calls
        // below search inside it.
        FrameLayout.inflate(getContext(), layoutId, this);

        AppCompatImageView imageView = findViewById(R.id.dralefenLensPickerItemView_imageView_icon);
        TextView textView = findViewById(R.id.dralefenLensPickerItemView_textView_label);

        // Assumes the shared theme is a DralefenThemeImpl; any other implementation throws
        // ClassCastException here.
        Drawable drawable = ((DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme()).getLensPickerOpenStateListDrawable(this.getLensId(), isSelected);

        imageView.setImageDrawable(drawable);
        textView.setText(this.lens.getLabel());

        imageView.setImageDrawable(((DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme()).getLensPickerOpenStateListDrawable(this.lens.getLensId(), isSelected));
    }
}
