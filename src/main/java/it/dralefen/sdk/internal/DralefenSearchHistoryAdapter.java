/*
 * Feeds a RecyclerView of search history rows. setItems replaces the whole model list and
 * refreshes, getItemViewType asks each model for its type, and onCreateViewHolder maps types 1 to
 * 4 to error, date, active or historic row layouts. Error and historic rows share one click
 * listener, which reads the clicked view's tag as a search task id and passes it to the registered
 * SearchHistoryClickListener.
 */
package it.dralefen.sdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class DralefenSearchHistoryAdapter extends RecyclerView.Adapter<DralefenSearchHistoryViewHolder_Base> {

    /**
     * The tag is read as a String search task id; views without a tag are ignored.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object searchTaskId = v.getTag();
            if (searchTaskId != null) {
                SearchHistoryClickListener clickListener = listenerRef.get();
                if (clickListener != null) {
                    clickListener.onSearchResultClicked((String) searchTaskId);
                }
            }
        }
    };

    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, clicks do
     * nothing.
     */
    private final WeakReference<SearchHistoryClickListener> listenerRef;

    private List<DralefenSearchHistoryModel_Base> items = new ArrayList<>();

    DralefenSearchHistoryAdapter(SearchHistoryClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public DralefenSearchHistoryViewHolder_Base onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only error and historic rows receive itemClickListener; date and active rows get no
        // click handling here.
        switch (viewType) {
            case 2: {
                View view = inflater.inflate(R.layout.dralefen_search_history_list_item_date, parent, false);
                return new DralefenSearchHistoryViewHolder_Date(view);
            }
            case 1: {
                View view = inflater.inflate(R.layout.dralefen_search_history_list_item_error, parent, false);
                return new DralefenSearchHistoryViewHolder_Error(view, itemClickListener);
            }
            case 4: {
                View view = inflater.inflate(R.layout.dralefen_search_history_list_item_historic_search, parent, false);
                return new DralefenSearchHistoryViewHolder_HistoricSearch(view, itemClickListener);
            }
            case 3: {
                View view = inflater.inflate(R.layout.dralefen_search_history_list_item_active_search, parent, false);
                return new DralefenSearchHistoryViewHolder_ActiveSearch(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DralefenSearchHistoryViewHolder_Base holder, int position) {
        // Positions past the end of the list are left unbound instead of throwing.
        if (items != null && position < items.size()) {
            DralefenSearchHistoryModel_Base model = items.get(position);
            holder.bind(model);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        DralefenSearchHistoryModel_Base item = items.get(position);
        return item.getViewType();
    }

    /**
     * The list is stored as given, and notifyDataSetChanged rebinds every visible row.
     */
    void setItems(List<DralefenSearchHistoryModel_Base> models) {
        items = models;
        notifyDataSetChanged();
    }
}
