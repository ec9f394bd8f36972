/*
 * Shows the searches of a batch capture as a horizontal list and turns taps on it into layer
 * events. The adapter is built in onCreate and attached to the recycler view in onViewCreated. It
 * receives the search list through an observer that is registered in onResume and removed in
 * onPause, and only when the view model is a DralefenBatchCaptureLayerViewModel. The delete
 * widget, the view-selection button and each search cell send a DralefenLayerEvent with a fixed
 * string id to eventDelegate. A cell tap also carries its tag under "selected_item_id".
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.helpers.DralefenSearch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment that hosts the recycler view showing search progress and results in batch capture.
 */
public class DralefenBatchCaptureLoadingLayerFragment extends DralefenBaseLayerFragment {

    /**
     * Created once in onCreate and reused by every view this fragment inflates. The observer
     * checks it for null, so lists that arrive before onCreate are dropped.
     */
    private DralefenBatchCaptureLoadingLayerAdapter adapter;

    private DralefenDeleteWidget deleteWidget;
    private FrameLayout viewSelectionButton;
    private TextView viewSelectionText;
    private RecyclerView recyclerView;

    /**
     * Forwards each new search list straight to the adapter, which redraws the cells.
     */
    private DralefenViewModelObserver<List<DralefenSearch>> searchesObserver = new DralefenViewModelObserver<List<DralefenSearch>>() {
        @Override
        public void onChanged(List<DralefenSearch> searches) {
            updateSearches(searches);
        }

        public void updateSearches(List<DralefenSearch> searches) {
            if (adapter != null) {
                adapter.setSearches(searches);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // set navbar title as empty for this layer
        if (layerListener != null) {
            layerListener.onTitleUpdate(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Field initializers such as searchClickListener have already run at this point, so the
        // listener handed to the adapter below is not null.
        super.onCreate(savedInstanceState);
        // create adapter
        adapter = new DralefenBatchCaptureLoadingLayerAdapter(searchClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dralefen_batch_capture_loading_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find views
        viewSelectionText = view.findViewById(R.id.dralefenBatchCaptureLoadingLayer_textView_viewSelection);
        recyclerView = view.findViewById(R.id.dralefenBatchCaptureLoadingLayer_recyclerView_searches);
        deleteWidget = view.findViewById(R.id.dralefenBatchCaptureLoadingLayer_deleteWidget);
        viewSelectionButton = view.findViewById(R.id.dralefenBatchCaptureLoadingLayer_viewGroup_viewSelection);

        // set up recycler view and view selection button
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The same adapter instance from onCreate is attached again if the view is recreated, so
        // its current searches show at once.
        recyclerView.setAdapter(adapter);
        // SRC_IN keeps the foreground's shape and alpha but replaces its colour with the theme
        // accent.
        viewSelectionButton.getForeground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);

        // add click listeners
        deleteWidget.setOnClickListener(deleteClickListener);
        viewSelectionButton.setOnClickListener(viewSelectionClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the adapter is only updated while the fragment is
        // resumed. Other view model types never supply a search list here.
        if (viewModel instanceof DralefenBatchCaptureLayerViewModel)
            ((DralefenBatchCaptureLayerViewModel) viewModel).getSearchesProperty().addObserver(searchesObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel instanceof DralefenBatchCaptureLayerViewModel)
            ((DralefenBatchCaptureLayerViewModel) viewModel).getSearchesProperty().removeObserver(searchesObserver);
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete-all carries no payload; the delegate decides what is removed.
            eventDelegate.onLayerEvent(new DralefenLayerEvent(
                    DralefenBatchCaptureLoadingLayerFragment.this,
                    "dralefen.button.batch_capture.delete_all",
                    null
            ));
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view holder sets the cell tag to the search id in bind. A tap on a cell whose
            // tag is not a String sends no event.
            Object tag = v.getTag();
            if (tag instanceof String) {
                Map<String, Object> map = new HashMap<>();
                map.put("selected_item_id", tag);
                eventDelegate.onLayerEvent(new DralefenLayerEvent(
                        DralefenBatchCaptureLoadingLayerFragment.this,
                        "dralefen.cell.batch_capture.item",
                        map
                ));
            }
        }
    };

    private View.OnClickListener viewSelectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventDelegate.onLayerEvent(new DralefenLayerEvent(
                    DralefenBatchCaptureLoadingLayerFragment.this,
                    "dralefen.button.batch_capture.view_selection",
                    null)
            );
        }
    };

    @Override
    public String getLayerId() {
        // Fixed id that identifies this layer.
        return "dralefen.layer.default.batch_capture.loading";
    }
}
