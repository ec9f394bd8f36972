/*
 * Binds a loading row. It shows the model's bitmap and paints the container with the theme's
 * secondary background. Models of any other type are ignored.
 */
package it.dralefen.sdk.internal;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

class DralefenBatchCaptureListLayerViewHolder_Loading extends DralefenBatchCaptureListLayerViewHolder_Base {

	private ViewGroup container;
	private AppCompatImageView image;

	DralefenBatchCaptureListLayerViewHolder_Loading(View itemView) {
		super(itemView);

		this.image = itemView.findViewById(R.id.dralefenBatchCaptureListLoadingItem_imageView);
		this.container = itemView.findViewById(R.id.dralefenBatchCaptureListLoadingItem_viewGroup_container);

	}

	@Override
	void bind(DralefenBatchCaptureListLayerModel_Base model) {
		if (!(model instanceof DralefenBatchCaptureListLayerModel_Loading))
			return;

		DralefenBatchCaptureListLayerModel_Loading loading = (DralefenBatchCaptureListLayerModel_Loading) model;
		// The bitmap is set directly, with no asynchronous load. A null bitmap clears the image
		// view, so a recycled holder does not keep the previous row's picture.
		image.setImageBitmap(loading.getBitmap());
		container.setBackgroundColor(theme.getSecondaryBackgroundColor());
	}
}
