/*
 * Base for the list row holders. Each subclass binds only its own model type, and the constructor
 * caches the shared theme, cast to DralefenThemeImpl, that subclasses use for colours.
 */
package it.dralefen.sdk.internal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class DralefenBatchCaptureListLayerViewHolder_Base extends RecyclerView.ViewHolder {

	protected DralefenThemeImpl theme;

	abstract void bind(DralefenBatchCaptureListLayerModel_Base model);

	DralefenBatchCaptureListLayerViewHolder_Base(View view) {
		super(view);

		theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
	}
}
