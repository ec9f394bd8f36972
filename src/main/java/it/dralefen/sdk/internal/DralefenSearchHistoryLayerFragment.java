/*
 * Shows a list of past searches inside a layer and turns the user's actions on it into layer
 * events. While the fragment is resumed, it observes the view model's item list and view-state
 * properties: items go into the adapter, and the state number picks the ViewFlipper child. Tapping
 * an entry sends a history event with the entry's id, and swiping a historic-search or error row
 * to the right sends a delete event with the row's tag. The clear button opens a confirmation
 * dialog, and only a successful completion of that dialog sends the clear event. onViewCreated
 * builds the views that the observers use before onResume registers those observers.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.exception.DralefenError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DralefenSearchHistoryLayerFragment extends DralefenBaseLayerFragment implements SearchHistoryClickListener {

    private RecyclerView recyclerView;
    private DralefenSearchHistoryAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    private ViewFlipper viewFlipper;
    /**
     * The integer is used directly as the ViewFlipper child index, so it must match a child
     * position in the inflated layout; null values are ignored.
     */
    private DralefenViewModelObserver<Integer> viewStateObserver = new DralefenViewModelObserver<Integer>() {
        @Override
        public void onChanged(Integer viewState) {
            updateViewState(viewState);
        }

        public void updateViewState(Integer viewState) {
            if (viewState != null)
                viewFlipper.setDisplayedChild(viewState);
        }
    };

    /**
     * Passes each new list to the adapter; if onViewCreated has not run yet, the adapter is null
     * and the update is dropped.
     */
    private DralefenViewModelObserver<List<DralefenSearchHistoryModel_Base>> itemsObserver = new DralefenViewModelObserver<List<DralefenSearchHistoryModel_Base>>() {
        @Override
        public void onChanged(List<DralefenSearchHistoryModel_Base> items) {
            updateItems(items);
        }

        public void updateItems(List<DralefenSearchHistoryModel_Base> items) {
            if (adapter != null) adapter.setItems(items);
        }
    };

    /**
     * Callback for swipe views items
     */
    private ItemTouchHelper.Callback itemTouchHelperCallback = new ItemTouchHelper.Callback() {

        // Both are created on the first swipe frame and reused for later frames, so each colour
        // and size is looked up only once.
        private ColorDrawable background;
        private Paint textPaint;

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Both deletable row types keep the item id as the tag of their container; any other
            // holder leaves the id null, but getMovementFlags never lets those rows swipe.
            Object itemId = null;
            if (viewHolder instanceof DralefenSearchHistoryViewHolder_HistoricSearch) {
                itemId = ((DralefenSearchHistoryViewHolder_HistoricSearch) viewHolder).container.getTag();
            } else if (viewHolder instanceof DralefenSearchHistoryViewHolder_Error) {
                itemId = ((DralefenSearchHistoryViewHolder_Error) viewHolder).container.getTag();
            }
            // Uses the same key as the tap event, so a receiver reads the id the same way for both
            // events.
            Map<String, Object> args = new HashMap<>();
            args.put("selected_item_id", itemId);

            eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenSearchHistoryLayerFragment.this, "dralefen.cell.delete_item", args));
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only while swiping, the red background and delete label are painted under the row;
            // in other states drawing goes straight to the default.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (background == null)
                    background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dralefen_red));

                // The bounds come from the row's own edges, not from dX, so the background fills
                // the whole row area while the row slides across it.
                background.setBounds(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop(), viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());
                background.draw(c);

                if (textPaint == null) {
                    textPaint = new Paint();
                    textPaint.setColor(ContextCompat.getColor(getContext(), R.color.dralefen_white));
                    // 16 times the density gives 16dp text, for example 48 px at density 3.
                    textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
                }

                // Example at density 3 for a row from 0 to 120 px: x = left + 48, and y = 120 - 60
                // + 24 = 84, a baseline just below the middle, so the text sits about centred.
                int span = 16;
                float x = viewHolder.itemView.getLeft() + getResources().getDisplayMetrics().density * span;
                float y = (viewHolder.itemView.getBottom() - (viewHolder.itemView.getHeight() * 0.5f)) + getResources().getDisplayMetrics().density * span * 0.5f;
                c.drawText(getResources().getString(R.string.dralefen_action_delete), x, y, textPaint);
            }
            // The superclass moves the row by dX after the background is painted, so the row is
            // drawn over the red area and uncovers it as it slides.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses every drag-to-reorder move.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only these two row types can swipe, and only to the right; every other row gets zero
            // flags and cannot move.
            if (viewHolder instanceof DralefenSearchHistoryViewHolder_HistoricSearch ||
                    viewHolder instanceof DralefenSearchHistoryViewHolder_Error)
                return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.RIGHT);

            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The title is only sent when a listener is set; otherwise nothing is reported.
        if (layerListener != null) {
            layerListener.onTitleUpdate(getString(R.string.dralefen_theme_string_searchHistoryTitle));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_search_history_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.dralefenSearchHistoryLayer_recyclerView);
        viewFlipper = view.findViewById(R.id.dralefenSearchHistoryLayer_viewFlipper);

        // The fragment passes itself as the click listener, so taps on rows reach
        // onSearchResultClicked.
        adapter = new DralefenSearchHistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The helper is attached here and detached in onDestroyView, which removes its listeners
        // and decoration from the old RecyclerView.
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.dralefen_anim_fade_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.dralefen_anim_fade_out);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);

        // This button only opens the confirmation; the clear event is sent later, from the
        // dialog's completion handler.
        view.findViewById(R.id.dralefenBatchCaptureListLayer_textView_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearConfirmation();
            }
        });

        initEmptyView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are added only when the view model is the history type, and they are removed
        // again in onPause, so updates reach the views only while the fragment is resumed.
        if (viewModel instanceof DralefenSearchHistoryLayerViewModel) {
            DralefenSearchHistoryLayerViewModel vModel = (DralefenSearchHistoryLayerViewModel) this.viewModel;
            vModel.getItems().addObserver(itemsObserver);
            vModel.getViewState().addObserver(viewStateObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel instanceof DralefenSearchHistoryLayerViewModel) {

            DralefenSearchHistoryLayerViewModel vModel = (DralefenSearchHistoryLayerViewModel) this.viewModel;
            vModel.getItems().removeObserver(itemsObserver);
            vModel.getViewState().removeObserver(viewStateObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This relies on onViewCreated having created itemTouchHelper.
        itemTouchHelper.attachToRecyclerView(null);
    }

    @Override
    public void onSearchResultClicked(String itemId) {
        Map<String, Object> args = new HashMap<>();
        args.put("selected_item_id", itemId);
        // The event carries the tapped entry's id under the same key the delete event uses.
        eventDelegate.onLayerEvent(new DralefenLayerEvent(this, "dralefen.cell.history", args));
    }

    /**
     * Hides the dismiss button, fills in the empty-state texts, and takes the image from the
     * shared theme, which must be a DralefenThemeImpl for the cast to work.
     */
    private void initEmptyView(View view) {
        view.findViewById(R.id.dralefenEmptyListView_textView_dismissButton).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dralefenEmptyListView_textView_emptyBody)).setText(R.string.dralefen_theme_string_emptyContent_body);
        ((TextView) view.findViewById(R.id.dralefenEmptyListView_textView_emptyHeader)).setText(R.string.dralefen_theme_string_emptyContent_headline);
        ((ImageView) view.findViewById(R.id.dralefenEmptyListView_imageView_emptyImage)).setImageResource(((DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme()).getEmptyContentImage());
    }

    @Override
    public String getLayerId() {
        // A fixed id that names this layer in the events it sends.
        return "dralefen.layer.default.history";
    }

    private void showClearConfirmation() {
        // The dialog replaces whatever is in the dialog container and goes on the back stack, so
        // Back removes it.
        DralefenDialogFragment df = new DralefenConfirmationDialogFragment();

        DralefenCompletionHandler handler = new DralefenCompletionHandler() {
            @Override
            public void onCompletion(@Nullable DralefenError error) {
                // Only a null error counts as confirmation; a non-null error sends nothing.
                if (error == null) {

                    // The clear event carries an empty argument map.
                    Map<String, Object> args = new HashMap<>();
                    eventDelegate.onLayerEvent(new DralefenLayerEvent(DralefenSearchHistoryLayerFragment.this, "dralefen.history.clear", args));
                }
            }
        };

        df.setCompletionHandler(handler);

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.dralefen_viewGroup_dialogContainer, df)
                .addToBackStack(null)
                .commit()
        ;
    }
}
