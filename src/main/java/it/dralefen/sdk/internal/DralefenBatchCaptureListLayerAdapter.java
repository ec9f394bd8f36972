/*
 * Turns a list of searches into RecyclerView rows for the batch capture list. updateModels
 * rebuilds the whole model list and refreshes the view; each search state maps to row models, and
 * each model's view type picks the layout and holder made in onCreateViewHolder. Header and error
 * holders get the click listeners passed in, and results rows share the storage manager. Lookups
 * by position or by search id read the current model list.
 */
package it.dralefen.sdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;

import java.util.ArrayList;
import java.util.List;

class DralefenBatchCaptureListLayerAdapter extends RecyclerView.Adapter<DralefenBatchCaptureListLayerViewHolder_Base> {

    /**
     * Null until updateModels first runs; the count, type and lookup methods treat that as empty.
     */
    private List<DralefenBatchCaptureListLayerModel_Base> models;
    private final View.OnClickListener headerClickListener;
    private final View.OnClickListener errorClickListener;
    private final DralefenSearchResponseHelper responseHelper;
    private final DralefenBatchCaptureSearchStorageManager storageManager;

    DralefenBatchCaptureListLayerAdapter(
            View.OnClickListener headerClickListener,
            View.OnClickListener errorClickListener,
            DralefenSearchResponseHelper responseHelper,
            DralefenBatchCaptureSearchStorageManager storageManager) {
        this.headerClickListener = headerClickListener;
        this.errorClickListener = errorClickListener;
        this.responseHelper = responseHelper;
        this.storageManager = storageManager;
    }

    @Override @NonNull
    public DralefenBatchCaptureListLayerViewHolder_Base onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Cases 1 to 4 must match the values the row models return from getViewType. Any other
        // value, including the 0 used for out-of-range positions, throws DralefenError.
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.dralefen_batch_capture_list_loading_item, parent, false);
                return new DralefenBatchCaptureListLayerViewHolder_Loading(view);
            }
            case 2: {
                View view = inflater.inflate(R.layout.dralefen_batch_capture_list_header_item, parent, false);
                return new DralefenBatchCaptureListLayerViewHolder_Header(view, headerClickListener);
            }
            case 3: {
                View view = inflater.inflate(R.layout.dralefen_batch_capture_list_results_item, parent, false);
                return new DralefenBatchCaptureListLayerViewHolder_Results(view);
            }
            case 4: {
                View view = inflater.inflate(R.layout.dralefen_batch_capture_list_error_item, parent, false);
                return new DralefenBatchCaptureListLayerViewHolder_Error(view, errorClickListener);
            }
            default: {
                throw new DralefenError(DralefenErrorType.UNKNOWN);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DralefenBatchCaptureListLayerViewHolder_Base holder, int position) {
        // Skips binding for a position past the current list.
        if (position < getItemCount()) {
            holder.bind(models.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= 0 && position < getItemCount() ? models.get(position).getViewType() : 0;
    }

    @Nullable
    DralefenBatchCaptureListLayerModel_Base getModel(int position) {
        return position >= 0 && position < getItemCount() ? models.get(position) : null;
    }

    // Position of the first model for the given search id, or 0 if none matches
    int indexOfModel(@Nullable String searchId) {
        // 0 is returned both for a miss and for a match on the first row. Example: rows header and
        // results for search A, then an error row for B, give 2 for B and 0 for A and for an
        // unknown id.
        if (searchId == null) return 0;
        if (getItemCount() == 0) return 0;

        for (DralefenBatchCaptureListLayerModel_Base model : models) {
            if (searchId.equals(model.getSearchId())) {
                return models.indexOf(model);
            }
        }
        return 0;
    }

    /**
     * Replaces the list instead of diffing it, so every row is rebound.
     */
    void updateModels(List<DralefenSearch> searches) {
        models = buildModels(searches);
        notifyDataSetChanged();
    }

    /**
     * A null list gives no rows and null entries are skipped. Successful searches add a header and
     * a results row, errored ones one error row, and every other state one loading row with the
     * request bitmap. Example: a successful search with 5 mapped items, an errored one and a
     * queued one give header (count 5), results, error and loading, four rows.
     */
    private List<DralefenBatchCaptureListLayerModel_Base> buildModels(List<DralefenSearch> searches) {
        List<DralefenBatchCaptureListLayerModel_Base> models = new ArrayList<>();
        if (searches != null) {
            for (DralefenSearch search : searches) {
                if (search == null) continue;
                switch (DralefenSearchTaskImpl.resolveState(search)) {
                    default: {
                        models.add(new DralefenBatchCaptureListLayerModel_Loading(search.getRequest().getBitmap(), search.getId()));
                        break;
                    }
                    case DralefenSearchStateSuccess: {
                        addResultModels(search, models);
                        break;
                    }
                    case DralefenSearchStateError: {
                        models.add(new DralefenBatchCaptureListLayerModel_Error(search));
                        break;
                    }
                }
            }
        }
        return models;
    }

    /**
     * Adds nothing when the response maps to no items, so such a successful search has no rows at
     * all. The header takes the first item's subtitle and the total item count; the results row
     * gets every mapped item.
     */
    private void addResultModels(DralefenSearch search, List<DralefenBatchCaptureListLayerModel_Base> models) {
        List<DralefenMappedSearchResultItem> mappedSearchResultItems = responseHelper.getMappedItems(search.getResponse());
        if (mappedSearchResultItems == null) return;
        if (mappedSearchResultItems.isEmpty()) return;

        DralefenMappedSearchResultItem firstItem = mappedSearchResultItems.get(0);
        models.add(new DralefenBatchCaptureListLayerModel_Header(
                search.getRequest(),
                firstItem.getSubtitle(),
                search.getId(),
                mappedSearchResultItems.size()));
        models.add(new DralefenBatchCaptureListLayerModel_Results(
                search.getId(),
                mappedSearchResultItems,
                storageManager));
    }
}
