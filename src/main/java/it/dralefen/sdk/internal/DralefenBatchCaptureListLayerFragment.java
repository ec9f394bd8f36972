/*
 * Shows the batch-capture list layer: a RecyclerView of searches fed by the view model's searches
 * property, with a sticky header, a send-to-list button and an empty state. onCreate gets the
 * session from the parent fragment, injects the response helper and builds the adapter.
 * onViewCreated wires the views to that adapter. onResume and onPause attach and detach the
 * searches observer, so list updates arrive only while the fragment is resumed. Every click
 * becomes a DralefenLayerEvent with a string id sent to eventDelegate; item and delete clicks also
 * carry the clicked view's String tag as "selected_item_id".
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.helpers.DralefenSessionProvider;
import it.dralefen.sdk.internal.di.DralefenInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DralefenBatchCaptureListLayerFragment extends DralefenBaseLayerFragment {

    private RecyclerView recyclerView;
    private ViewGroup sendToListButton;
    private TextView sendToListText;
	private ViewGroup contentView;
	private ViewGroup emptyStateView;
	private DralefenBatchCaptureListLayerAdapter adapter;

    private DralefenBatchCaptureStickyHeaderView stickyHeader;

	@DralefenInject
	public DralefenSearchResponseHelper responseHelper;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The title is pushed as soon as the fragment attaches, before any view exists; with no
        // listener set, the title is simply not sent.
        if (layerListener != null)
            layerListener.onTitleUpdate(getString(R.string.dralefen_batch_capture_list_title));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment must implement DralefenSessionProvider. A null session throws
        // INVALID_SESSION before injection is attempted.
        DralefenSession session = ((DralefenSessionProvider) getParentFragment()).getSession();
		if (session == null)
			throw new DralefenError(DralefenErrorType.INVALID_SESSION);
		((DralefenSessionInternal) session).getDralefenContext().getInjector().inject(this);

		// The listener fields passed here are already set, because field initializers run when the
		// fragment is constructed. The cast to DralefenBatchCaptureLayerViewModel has no
		// instanceof check, unlike onResume and onPause, so any other view model type throws
		// ClassCastException here.
		adapter = new DralefenBatchCaptureListLayerAdapter(deleteClickListener, itemClickListener, responseHelper, ((DralefenBatchCaptureLayerViewModel) viewModel).getStorageManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_batch_capture_list_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		contentView = view.findViewById(R.id.dralefenBatchCaptureListLayer_contentView);
		emptyStateView = view.findViewById(R.id.dralefenBatchCaptureListLayer_emptyStateView);
		recyclerView = view.findViewById(R.id.dralefenBatchCaptureListLayer_recyclerView);
        sendToListText = view.findViewById(R.id.dralefenBatchCaptureListLayer_textView_sendToList);
        sendToListButton = view.findViewById(R.id.dralefenBatchCaptureListLayer_viewGroup_sendToList);
        stickyHeader = view.findViewById(R.id.dralefenBatchCaptureListLayer_stickyHeader);

        recyclerView.setAdapter(adapter);

        // The sticky header follows the list's scrolling through its own listener; updateSearches
        // also calls that listener directly.
        recyclerView.addOnScrollListener(stickyHeader.getScrollListener());

        sendToListButton.setOnClickListener(sendToListClickListener);
        stickyHeader.setDeleteClickListener(deleteClickListener);
        // SRC_IN tints the background with the accent colour while keeping the drawable's shape.
        sendToListButton.getBackground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);

        // The empty-state views are wired once here; updateSearches only switches visibility
        // between them and the content.
        bindEmptyState(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the removal in onPause, so the observer is attached
        // only between onResume and onPause.
        if (viewModel instanceof DralefenBatchCaptureLayerViewModel)
            ((DralefenBatchCaptureLayerViewModel) viewModel).getSearchesProperty().addObserver(searchesObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel instanceof DralefenBatchCaptureLayerViewModel)
            ((DralefenBatchCaptureLayerViewModel) viewModel).getSearchesProperty().removeObserver(searchesObserver);
    }

    private DralefenViewModelObserver<List<DralefenSearch>> searchesObserver = new DralefenViewModelObserver<List<DralefenSearch>>() {
        @Override
        public void onChanged(List<DralefenSearch> searches) {
            updateSearches(searches);
        }

        // The order matters: the models are replaced first, then the sticky header is refreshed,
        // then the list scrolls to the selected search, and finally content or empty state is
        // chosen from the new item count.
        void updateSearches(List<DralefenSearch> searches) {
            if (adapter != null)
                adapter.updateModels(searches);

            // A fake scroll with zero deltas makes the sticky header recompute against the new
            // content without the user scrolling.
            if (recyclerView != null && stickyHeader != null && stickyHeader.getScrollListener() != null)
                stickyHeader.getScrollListener().onScrolled(recyclerView, 0, 0);

            scrollToSelectedSearch();

            // For example, an empty searches list gives a count of 0, which hides the list and
            // shows the empty state with its dismiss button.
            if (adapter.getItemCount() == 0) {
				contentView.setVisibility(View.GONE);
				emptyStateView.setVisibility(View.VISIBLE);
			} else {
				contentView.setVisibility(View.VISIBLE);
				emptyStateView.setVisibility(View.GONE);
			}
        }
    };

    /**
     * Reads a search id passed in the arguments under "KEY_SELECTED_SEARCH_ID", scrolls the list
     * to that search's position, and then removes the key. The id is therefore used by the first
     * update that reaches the final step. If the arguments, adapter or list are not there, it
     * returns without reading the key.
     */
    private void scrollToSelectedSearch() {
        if (getArguments() == null)
            return;

        if (adapter == null)
            return;

        if (recyclerView == null)
            return;

        String searchId = getArguments().getString("KEY_SELECTED_SEARCH_ID");
        int position = adapter.indexOfModel(searchId);
        recyclerView.scrollToPosition(position);

        getArguments().remove("KEY_SELECTED_SEARCH_ID");
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a String tag is accepted; a view with no tag, or with a tag of another type,
            // sends no event.
            Object tag = v.getTag();
            if (tag instanceof String) {
                Map<String, Object> map = new HashMap<>();
                map.put("selected_item_id", tag);
                eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenBatchCaptureListLayerFragment.this, "dralefen.button.batch_capture.delete_item", map));
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                Map<String, Object> map = new HashMap<>();
                map.put("selected_item_id", tag);
                eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenBatchCaptureListLayerFragment.this, "dralefen.cell.batch_capture.item", map));
            }
        }
    };

    private View.OnClickListener sendToListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This event carries no payload map.
            eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenBatchCaptureListLayerFragment.this, "dralefen.button.batch_capture.add_to_list", null));
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is used only by the dismiss button of the empty state, wired in
            // bindEmptyState.
            eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenBatchCaptureListLayerFragment.this, "dralefen.button.batch_capture.dismiss", null));
        }
    };

	/**
	 * Fills the empty-state texts from string resources and takes the image from the shared theme,
	 * which is cast to DralefenThemeImpl.
	 */
	private void bindEmptyState(@NonNull View root) {

		root.findViewById(R.id.dralefenEmptyListView_textView_dismissButton).setOnClickListener(dismissClickListener);

		TextView body = root.findViewById(R.id.dralefenEmptyListView_textView_emptyBody);
		body.setText(R.string.dralefen_theme_string_emptyBatchContent_body);

		TextView header = root.findViewById(R.id.dralefenEmptyListView_textView_emptyHeader);
		header.setText(R.string.dralefen_theme_string_emptyBatchContent_headline);

		ImageView image = root.findViewById(R.id.dralefenEmptyListView_imageView_emptyImage);
		image.setImageResource(((DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme()).getEmptyContentImage());
	}

    @NonNull
    @Override
    public String getLayerId() {
        return "dralefen.layer.default.batch_capture.list";
    }
}
