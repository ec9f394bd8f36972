/*
 * Binds an error row. It tags the container and the icon with the search id, attaches the click
 * listener, starts an asynchronous image load through the model, and applies the theme's
 * background and error colours.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

class DralefenBatchCaptureListLayerViewHolder_Error extends DralefenBatchCaptureListLayerViewHolder_Base {

	private final AppCompatImageView icon;
	private final AppCompatImageView alertIcon;
	private final ViewGroup container;
	private final View.OnClickListener clickListener;

	DralefenBatchCaptureListLayerViewHolder_Error(View itemView, View.OnClickListener clickListener) {
		super(itemView);

		this.alertIcon = itemView.findViewById(R.id.dralefenBatchCaptureListErrorItem_imageView_alertIcon);
		this.icon = itemView.findViewById(R.id.dralefenBatchCaptureListErrorItem_imageView);
		this.container = itemView.findViewById(R.id.dralefenBatchCaptureListErrorItem_viewGroup_container);
		this.clickListener = clickListener;
	}

	@Override
	void bind(DralefenBatchCaptureListLayerModel_Base model) {
		// A model of any other type leaves the holder unchanged.
		if (!(model instanceof DralefenBatchCaptureListLayerModel_Error))
			return;

		DralefenBatchCaptureListLayerModel_Error error = (DralefenBatchCaptureListLayerModel_Error) model;

		// The fragment's item listener reads this String tag as the selected item id.
		container.setTag(error.getSearchId());
		container.setOnClickListener(clickListener);

		// The icon tag is set before the load starts, so the callback can check whether this
		// holder still shows the same search.
		icon.setTag(error.getSearchId());
		error.loadImage(new DralefenImageCallback() {
			@Override
			public void onImageLoaded(@Nullable Bitmap bitmap, String id) {
				// When a recycled holder has been rebound to another search before the bitmap
				// arrives, the id no longer matches the tag and the late bitmap is dropped.
				if (icon.getTag().equals(id))
					icon.setImageBitmap(bitmap);
			}
		});

		container.setBackgroundColor(theme.getSecondaryBackgroundColor());
		alertIcon.getBackground().setColorFilter(theme.getGlobalErrorColor(), PorterDuff.Mode.SRC_IN);
	}
}
