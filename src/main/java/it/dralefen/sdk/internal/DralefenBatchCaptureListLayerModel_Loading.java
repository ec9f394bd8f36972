/*
 * Row model for a search still in progress (view type 1). It holds the search id and a bitmap that
 * the loading view holder shows directly.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

class DralefenBatchCaptureListLayerModel_Loading extends DralefenBatchCaptureListLayerModel_Base {

	private String searchId;
	private Bitmap bitmap;

	DralefenBatchCaptureListLayerModel_Loading(Bitmap bitmap, String searchId) {
		this.bitmap = bitmap;
		this.searchId = searchId;
	}

	@Override
	int getViewType() {
		return 1;
	}

	@Override
	public String getSearchId() {
		return searchId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
