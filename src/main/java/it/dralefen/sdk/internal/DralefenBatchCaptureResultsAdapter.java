/*
 * Lists the results of a DralefenBatchCaptureListLayerModel_Results and keeps one result selected.
 * Every holder shares one click listener. A tap reads the result item from the cell's tag, stores
 * it as the selection in the model and rebinds only the previously selected position and the
 * tapped one. With no results set, the count is zero and taps are ignored.
 */
package it.dralefen.sdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;

class DralefenBatchCaptureResultsAdapter extends RecyclerView.Adapter {

    private DralefenBatchCaptureListLayerModel_Results results;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that come before setResults has been called do nothing.
            if (results == null) return;
            Object tag = v.getTag();
            if (tag instanceof DralefenMappedSearchResultItem) {
                DralefenMappedSearchResultItem resultItem = (DralefenMappedSearchResultItem) tag;
                DralefenMappedSearchResultItem currentItem = results.getSelectedResult();
                // get indices for current item and tap'd item
                int currentIndex = results.indexOfResult(currentItem);
                int newIndex = results.indexOfResult(resultItem);

                // only store the tap'd item as selected if there are items and it isn't the current one
                if (getItemCount() > 0 && currentIndex != newIndex) {
                    // The selection is stored before the rebind so that isSelected reports the new
                    // state. For example, with result 2 selected and result 5 tapped, positions 2
                    // and 5 are rebound, and only 5 draws as selected.
                    results.storeSelection(resultItem);
                    notifyItemChanged(currentIndex);
                    notifyItemChanged(newIndex);
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast matches the type it builds.
        bindHolder((DralefenBatchCaptureResultItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public DralefenBatchCaptureResultItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new DralefenBatchCaptureResultItemViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.dralefen_batch_capture_result_item, parent, false),
                clickListener);
    }

    public void bindHolder(@NonNull DralefenBatchCaptureResultItemViewHolder holder, int position) {
        // Skips positions past the current count, which covers results being null.
        if (position < getItemCount()) {
            holder.bind(results.getResult(position), results.isSelected(position));
        }
    }

    @Override
    public int getItemCount() {
        return results != null ? results.getResultCount() : 0;
    }

    void setResults(DralefenBatchCaptureListLayerModel_Results results) {
        this.results = results;
        // Redraws every row, because the new model can differ in both its size and its selection.
        notifyDataSetChanged();
    }
}
