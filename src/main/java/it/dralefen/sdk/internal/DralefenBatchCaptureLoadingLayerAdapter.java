/*
 * Adapter for the loading layer's list, which always shows at least five rows. getItemCount pads
 * the count to 5, and rows past the end of the searches list are reset instead of bound. For
 * example, 2 searches give 5 rows: positions 0 and 1 are bound and 2 to 4 are reset, while 7
 * searches give 7 rows. setSearches replaces the list reference and rebinds every row.
 */
package it.dralefen.sdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.helpers.DralefenSearch;

import java.util.List;

class DralefenBatchCaptureLoadingLayerAdapter extends RecyclerView.Adapter<DralefenBatchCaptureLoadingLayerViewHolder> {

	private List<DralefenSearch> searches;
	private final View.OnClickListener clickListener;

	DralefenBatchCaptureLoadingLayerAdapter(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@NonNull
	@Override
	public DralefenBatchCaptureLoadingLayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dralefen_batch_capture_loading_list_item, parent, false);
		return new DralefenBatchCaptureLoadingLayerViewHolder(view, clickListener);
	}

	@Override
	public void onBindViewHolder(@NonNull DralefenBatchCaptureLoadingLayerViewHolder holder, int position) {
		// A position with no search behind it, including every position while searches is null,
		// gets reset so it shows as a blank placeholder row.
		if (searches != null && position < searches.size())
			holder.bind(searches.get(position));
		else
			holder.reset();
	}

	@Override
	public int getItemCount() {
		int count = searches != null ? searches.size() : 0;
		return count < 5 ? 5 : count;
	}

	void setSearches(List<DralefenSearch> searches) {
		this.searches = searches;
		notifyDataSetChanged();
	}
}
