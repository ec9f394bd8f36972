/*
 * A lens picker bar. Every constructor calls initView, which inflates the layout, binds the close
 * button and tints it from the shared theme. populateLensPicker rebuilds the item list, marks the
 * item whose id equals selectedId, and registers this view as the click listener on each item and
 * on the close group. onClick sends item taps to onLensSelected and close taps to
 * onLensSelectionCancelled on the single registered listener.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import it.dralefen.sdk.R;

import java.util.List;

public class LensPickerView extends LinearLayout implements View.OnClickListener {

    private ImageView closeIcon;
    private LinearLayout lensContainer;

    /**
     * Holds at most one listener; while it is null, every click is ignored.
     */
    private LensPickerSelectionListener listener;

    private ViewGroup close;

    public LensPickerView(Context context) {
        super(context);
        initView();
    }

    public LensPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LensPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public LensPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void populateLensPicker(List<LensPickerViewModel> lenses, String selectedId) {

        // Remove existing items, if any
        this.lensContainer.removeAllViews();

        // A null list leaves the container empty, and null entries are skipped.
        if (lenses != null) {
            for (LensPickerViewModel lens : lenses) {

                if (lens != null) {

                    // A null selectedId marks nothing as selected; selectedId "dralefen.2D"
                    // selects only the image match item.
                    boolean isSelected = selectedId != null && selectedId.equals(lens.getLensId());
                    LensPickerItemView item = new LensPickerItemView(getContext(), lens, isSelected);
                    item.setOnClickListener(this);
                    this.lensContainer.addView(item);

                }

            }
        }
    }

    public void setLensPickerSelectionListener(LensPickerSelectionListener listener) {
        this.listener = listener;
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.dralefen_lens_picker_view, this);
        this.closeIcon = findViewById(R.id.dralefenLensPickerView_imageView_icon);
        this.lensContainer = findViewById(R.id.dralefenLensPickerView_viewGroup_lensContainer);
        this.close = findViewById(R.id.dralefenLensPickerView_viewGroup_close);
        // This view handles both close and item clicks in one onClick method and tells them apart
        // by type and by id.
        this.close.setOnClickListener(this);

        // Assumes the shared theme is a DralefenThemeImpl; any other implementation throws
        // ClassCastException.
        DralefenThemeImpl theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
        ViewCompat.setBackgroundTintList(close, theme.getCloseButtonBackgroundColorStateList());
        ImageViewCompat.setImageTintList(closeIcon, theme.getCloseButtonTintColorStateList());
    }

    @Override
    public void onClick(View view) {

        if (listener != null) {

            // Items are recognised by their type first; the close group is recognised by its view
            // id.
            if (view instanceof LensPickerItemView) {
                LensPickerItemView item = (LensPickerItemView)view;
                String lensId = item.getLensId();

                // Tapping an item with an empty lens id does not notify the listener.
                if (!TextUtils.isEmpty(lensId)) {
                    listener.onLensSelected(item, lensId);
                }

            } else if (view.getId() == R.id.dralefenLensPickerView_viewGroup_close) {
                listener.onLensSelectionCancelled();
            }

        }

    }
}
