/*
 * Each results row holds a horizontal nested RecyclerView, and its adapter is created once per
 * holder and reused across binds. bind gives the model to that adapter and restores the saved
 * scroll position. It also tags the nested list with the model, so the scroll listener writes the
 * first visible position back into whichever model is currently bound.
 */
package it.dralefen.sdk.internal;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;

class DralefenBatchCaptureListLayerViewHolder_Results extends DralefenBatchCaptureListLayerViewHolder_Base {

	private final DralefenBatchCaptureResultsAdapter adapter;
	private ViewGroup container;
	private RecyclerView recyclerView;

	/**
	 * This field hides the base class's theme field; both are read from the same shared instance.
	 */
	private DralefenThemeImpl theme;

	DralefenBatchCaptureListLayerViewHolder_Results(View itemView) {
		super(itemView);

		this.recyclerView = itemView.findViewById(R.id.dralefenBatchCaptureListResultsItem_recyclerView);
		this.container = itemView.findViewById(R.id.dralefenBatchCaptureListResultsItem_viewGroup_container);

		theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();

		adapter = new DralefenBatchCaptureResultsAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
	}

	@Override
	void bind(DralefenBatchCaptureListLayerModel_Base model) {
		if (!(model instanceof DralefenBatchCaptureListLayerModel_Results))
			return;

		DralefenBatchCaptureListLayerModel_Results results = (DralefenBatchCaptureListLayerModel_Results) model;

		adapter.setResults(results);
		container.setBackgroundColor(theme.getSecondaryBackgroundColor());
		// A newly built model has position 0, so its row starts at its first result.
		recyclerView.getLayoutManager().scrollToPosition(results.getPosition());
		// The tag must point at the current model, because the scroll listener finds the model to
		// update through this tag and not through a field.
		recyclerView.setTag(model);

		recyclerView.addOnScrollListener(scrollListener);
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			Object tag = recyclerView.getTag();
			if (tag instanceof DralefenBatchCaptureListLayerModel_Results) {
				DralefenBatchCaptureListLayerModel_Results results = (DralefenBatchCaptureListLayerModel_Results) tag;
                int first = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                results.setPosition(first);
            }
		}
	};
}
