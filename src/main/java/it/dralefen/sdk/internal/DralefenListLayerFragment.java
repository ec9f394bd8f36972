/*
 * Shows search results in a RecyclerView, either as a vertical list or as a two-column grid chosen
 * from the fragment arguments, with a shimmer placeholder until the search succeeds. onCreate
 * builds the adapter and onViewCreated attaches it with a matching layout manager. onResume and
 * onPause add and remove, as a pair, the click listener, the two view-model observers and the
 * shimmer animation. State updates replace the header image, results and title, and on success
 * swap the shimmer for the suggestion tags; tag updates only fill the header while the search has
 * not yet succeeded. Taps, and left swipes when a labs preference is on, go to the event delegate
 * as layer events.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.internal.shimmer.DralefenShimmerFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DralefenListLayerFragment extends DralefenBaseLayerFragment implements SearchResultClickListener {

    private static final String TAG = DralefenListLayerFragment.class.getName();

    /**
     * Read only in onViewCreated, so setShouldShowAutoLayer has an effect only when called before
     * the view is created.
     */
    private boolean shouldShowAutoLayer = false;

    /**
     * Cache for getSearchResultsListType; it stays null until the arguments yield a parsed type.
     */
    private DralefenOptions.SearchResultsListType searchResultsListType;

    private ViewGroup shimmerListItemsViewGroup;
    private ViewGroup shimmerGridItemsViewGroup;
    private View shimmerTags;
    private RecyclerView recyclerView;
    private DralefenSearchResultsAdapter adapter;
    private DralefenShimmerFrameLayout shimmerViewGroup;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Last search state from stateObserver; tagsObserver checks it so that late tag lists don't
     * overwrite the suggestions set on success. It is null until the first state arrives, which
     * lets tags through.
     */
    private DralefenSearchState searchState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (layerListener != null) {
            // The default results title is shown at attach time, before any state exists; each
            // state update later replaces it.
            layerListener.onTitleUpdate(getString(R.string.dralefen_theme_string_searchResultsTitle));
        }
    }

    @Override
    public String getLayerId() {
        return "dralefen.layer.default.result_list";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_list_layer, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onViewCreated, so the same adapter, with the layout type read
        // from the arguments, outlives a recreated view and is attached again each time.
        adapter = new DralefenSearchResultsAdapter(this.getSearchResultsListType());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shimmerTags = view.findViewById(R.id.dralefen_list_layer_view_tags_shimmer);

        shimmerViewGroup = view.findViewById(R.id.dralefen_list_layer_list_shimmer_frame_layout);
        shimmerListItemsViewGroup = view.findViewById(R.id.dralefen_list_layer_shimmer_items_list);
        shimmerGridItemsViewGroup = view.findViewById(R.id.dralefen_list_layer_shimmer_items_grid);

        // Only the shimmer skeleton matching the layout type stays visible; the other one is
        // hidden.
        if(getSearchResultsListType() == DralefenOptions.SearchResultsListType.GRID) {
            shimmerListItemsViewGroup.setVisibility(View.GONE);
        } else {
            shimmerGridItemsViewGroup.setVisibility(View.GONE);
        }

        recyclerView = view.findViewById(R.id.dralefen_list_layer_recycler_view);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);

        // Runs only when the auto layer is requested and a view tagged "TapAnimationView" is found
        // from the root view: after the first layout the header image is hidden, then shown again
        // 850 ms later.
        if(shouldShowAutoLayer && recyclerView.getRootView().getRootView().findViewWithTag("TapAnimationView") != null){
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Wait for RecyclerView to finish measuring and rendering
                    recyclerView.findViewById(R.id.dralefenSearchResultsListItemHeader_imageView).setVisibility(View.INVISIBLE);
                    // Removing the listener makes the hide happen once; left in place, every later
                    // layout pass would hide the header again.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The header view is looked up again after the delay and is shown only if it
                    // is still found.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View headerImageView = recyclerView.findViewById(R.id.dralefenSearchResultsListItemHeader_imageView);
                            if (headerImageView != null) {
                                headerImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 850L);
                }
            });
        }

        //User Feedback
        if(labsManager.getPrefs().getBoolean("DralefenLabsUserFeedbackEnabled", false)) {
            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The click listener lives from resume to pause, so taps reach this fragment only while it
        // is resumed.
        adapter.setClickListener(this);

        // Observers are registered only for a list view model; with any other view model no state
        // arrives and the shimmer keeps running.
        if (viewModel instanceof DralefenListLayerViewModel) {
            DralefenListLayerViewModel vm = (DralefenListLayerViewModel) viewModel;
            vm.getStateProperty().addObserver(stateObserver);
            vm.getTagsProperty().addObserver(tagsObserver);
        }

        shimmerViewGroup.startShimmer();
    }

    @Override
    public void onPause() {
        super.onPause();

        adapter.clearClickListener();

        if (viewModel instanceof DralefenListLayerViewModel) {
            DralefenListLayerViewModel vm = (DralefenListLayerViewModel) viewModel;
            vm.getStateProperty().removeObserver(stateObserver);
            vm.getTagsProperty().removeObserver(tagsObserver);
        }

        shimmerViewGroup.stopShimmer();
    }

    @Override
    public void onSearchResultClicked(int index) {
        Map<String, Object> eventMetadata = new HashMap<>();
        eventMetadata.put("selected_item_index", index);
        eventDelegate.onLayerEvent(new DralefenLayerEvent(this, "dralefen.cell.results", eventMetadata));
    }

    /**
     * Each state replaces the header bitmap and the result list, and sets the title to the
     * resource string followed by the suffix; with the Builder's default suffix "" the title is
     * the bare string.
     */
    private DralefenViewModelObserver<DralefenListLayerState> stateObserver = new DralefenViewModelObserver<DralefenListLayerState>() {
        public void onChanged(DralefenListLayerState state) {
            adapter.setHeaderBitmap(state.getThumbnail());
            adapter.setResults(state.getResults());

            layerListener.onTitleUpdate(getString(state.getTitleResId()) + state.getTitleSuffix());

            searchState = state.getSearchState();
            // Only a success state hides both shimmers, stops the animation and puts the state's
            // suggestions in the header; other states leave the placeholders showing.
            if (DralefenSearchState.DralefenSearchStateSuccess.equals(searchState)) {
                shimmerTags.setVisibility(View.GONE);
                shimmerViewGroup.stopShimmer();
                shimmerViewGroup.setVisibility(View.GONE);
                adapter.setHeaderTags(state.getSuggestions());
            }
        }
    };

    private DralefenViewModelObserver<List<String>> tagsObserver = new DralefenViewModelObserver<List<String>>() {
        public void onChanged(final List<String> tags) {
            // The view work is posted to the UI thread, whichever thread delivers the tags.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-empty list hides the tag shimmer; a null or empty list leaves it
                    // showing.
                    if (tags != null && !tags.isEmpty()) {
                        shimmerTags.setVisibility(View.GONE);
                    }
                    // After success the suggestions from the state own the header tags, so later
                    // tag lists are ignored.
                    if (!DralefenSearchState.DralefenSearchStateSuccess.equals(searchState)) {
                        adapter.setHeaderTags(tags);
                    }
                }
            });
        }
    };


    // User Feedback ////////////////////////////////////////////////////////////////////////////////////////

    private ItemTouchHelper.Callback itemTouchHelperCallback = new ItemTouchHelper.Callback() {

        // Both drawables are created on the first swipe draw and reused afterwards.
        private Drawable icon;
        private ColorDrawable background;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only result rows can be swiped, and only to the left; headers and other holders get
            // no movement flags.
            if(viewHolder instanceof DralefenSearchResultsViewHolder_ResultsItem) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
            } else {
                return makeMovementFlags(0, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dragging is not supported, so no move is ever accepted.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            Map<String, Object> eventMetadata = new HashMap<>();
            // The index is whatever the item view's tag holds, not the adapter position; notifying
            // the row afterwards redraws it so it returns to place after the swipe.
            eventMetadata.put("selected_item_index", viewHolder.itemView.getTag());
            eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenListLayerFragment.this, "dralefen.cell.user_feedback", eventMetadata));

            //reset swipe.
            recyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Background and icon are drawn only while swiping; super always draws the item
            // itself, shifted by dX, over them.
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                if (background == null) {
                    background = new ColorDrawable(ContextCompat.getColor(DralefenListLayerFragment.this.getContext(), R.color.dralefen_blue));
                }

                // draw background behind the swiped item.
                background.setBounds(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop(),
                        viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());

                background.draw(c);

                // draw icon
                if (icon == null) {
                    icon = ContextCompat.getDrawable(DralefenListLayerFragment.this.getContext(), R.drawable.dralefen_ic_lightbulb);
                }
                // The icon's right edge ends 16 dp, converted to pixels by density, inside the
                // item's right edge, and the icon is centred vertically. For example, at density 2
                // with a 48x48 px icon and an item spanning x 0..1080 and y 200..400: left = 1080
                // - (48 + 32) = 1000, right = 1048, top = 400 - 100 - 24 = 276, bottom = 324.
                int iconMargin = 16;
                int left = (int) (viewHolder.itemView.getRight() - (icon.getIntrinsicWidth() + iconMargin * getResources().getDisplayMetrics().density));
                int top = (int) (viewHolder.itemView.getBottom() - viewHolder.itemView.getHeight() * 0.5f - icon.getIntrinsicHeight() * 0.5f);
                int right = left + icon.getIntrinsicWidth();
                int bottom = top + icon.getIntrinsicHeight();

                icon.setBounds(left, top, right, bottom);
                icon.draw(c);
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    // Utility //////////////////////////////////////////////////////////////////////////////////////////////

    private DralefenOptions.SearchResultsListType getSearchResultsListType() {
        // The type is parsed once from the "KEY_SEARCH_RESULTS_LIST_TYPE" argument and then
        // cached.
        if (searchResultsListType != null) {
            return searchResultsListType;
        }

        Bundle args = getArguments();
        if(args != null) {
            String searchResultsListTypeString = args.getString("KEY_SEARCH_RESULTS_LIST_TYPE");
            if(!TextUtils.isEmpty(searchResultsListTypeString)){
                searchResultsListType = DralefenOptions.SearchResultsListType.fromString(searchResultsListTypeString);
            }
        }

        // No arguments, an empty string or a null parse result all give LIST; that fallback is not
        // cached, so the arguments are read again on the next call.
        return searchResultsListType == null ? DralefenOptions.SearchResultsListType.LIST : searchResultsListType;
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        // Any value other than GRID falls through to the linear list.
        switch (getSearchResultsListType()) {
            default:
            case LIST:
                return new LinearLayoutManager(getContext());
            case GRID:
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // In the two-span grid, positions 0 and 1 each take a full row; from
                        // position 2 on, each item takes one column, so positions 2 and 3 share a
                        // row.
                        if(position >= 2){
                            return 1;
                        }
                        return 2;
                    }
                });
                return layoutManager;
        }
    }

    /**
     * Must be set before onViewCreated runs to have any effect.
     */
    void setShouldShowAutoLayer(boolean bool){
        this.shouldShowAutoLayer = bool;
    }
}
