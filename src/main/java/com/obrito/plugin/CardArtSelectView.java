package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Card Art Selection screen
 */

public class CardArtSelectView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView requiredView;
    private TextView labelView;
    private View stepGroup;
    private StepProgressView stepView;
    private ListView cardList;
    private CardArtAdapter cardAdapter;
    private AppCompatButton nextButton;

    private CardArtListener listener = null;

    /**
     * Clicks are ignored until setListener is called.
     */
    private final OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onNextClick();
            }
        }
    };

    /**
     * Any activity/fragment using this view should implement this
     */
    public interface CardArtListener extends ScreenFactory {

        void onNextClick();
    }

    public CardArtSelectView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // A view built in code usually has no params yet, so it defaults to full width and wrapped
        // height.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(params);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_select_card_art, this, true);

        iconView = findViewById(R.id.icSelect);
        titleView = findViewById(R.id.tvTitle);
        requiredView = findViewById(R.id.tvRequired);
        labelView = findViewById(R.id.tvLabel);
        stepGroup = findViewById(R.id.stepProgressGroup);
        stepView = findViewById(R.id.stepProgressView);
        cardList = findViewById(R.id.cardList);
        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(nextClickListener);

        cardAdapter = new CardArtAdapter(getContext());
        cardList.setAdapter(cardAdapter);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long clickId) {
                // getCardAt returns null for an out-of-range position, and then the click changes
                // nothing.
                CardArtItem item = cardAdapter.getCardAt(position);
                if (null != item) {
                    // Next becomes enabled only after a real card is tapped.
                    nextButton.setEnabled(true);
                    Analytics2.track("Apply", "Card Art Selection", item.getLabel());
                }
            }
        });

        cardList.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops scrolling ancestors from taking the list's drag gestures. Returning false
                // still lets the list handle the event itself.
                requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        refreshText();
    }

    public void refreshText() {
        PlugInConfig cfg = PlugInConfig.getInstance();
        titleView.setText(cfg.getString("apply_selectcard_title_label_text", "Select card art"));
        ColorStyles.applyFontColor(titleView);
        requiredView.setText(cfg.getString("apply_selectcard_required_label_text", "Required"));
        ColorStyles.applyFontColor(requiredView);
        labelView.setText(cfg.getString("apply_selectcard_label_text", "Select the style of card you'd like to receive"));
        ColorStyles.applyFontColor(labelView);
        nextButton.setEnabled(cardList.getCheckedItemPosition() == ListView.INVALID_POSITION);
        nextButton.setText(cfg.getString("apply_selectcard_next_button_text", "Next: Select Username & Password"));
        ColorStyles.applyButtonColors(nextButton, "apply_selectcard_next_button_color", "apply_selectcard_next_button_text_color");
        StepProgressView.applyNavStyle(stepView, stepGroup);

        int navColor = ColorStyles.getButtonColor("apply_selectcard_option_icon_color");
        iconView.setColorFilter(navColor);
    }

    public void setStepNames(List<String> stepNames) {
        stepView.setStepNames(stepNames);
        // This screen is step 1 in the progress view. The pending screen uses step 2.
        stepView.setCurrentStep(1);
    }

    public void setListener(CardArtListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null clears the list.
     */
    public void setCards(List<CardArtItem> cardArtItems) {
        cardAdapter.setItems(cardArtItems);
    }

    /**
     * With nothing checked the position is INVALID_POSITION, so this returns null.
     */
    public CardArtItem getSelectedCard() {
        int pos = cardList.getCheckedItemPosition();
        return cardAdapter.getCardAt(pos);
    }

    /**
     * Cards to display
     */
    public static class CardArtItem {
        private final String imageUrl;
        private final String label;

        public CardArtItem(String imageUrl, String label) {
            this.imageUrl = imageUrl;
            this.label = label;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Adapter for list of cards
     */
    static class CardArtAdapter extends BaseAdapter {
        /**
         * Guarded by its own monitor. setItems changes the contents in place, so the final
         * reference never changes.
         */
        final List<CardArtItem> items = new ArrayList<>();
        final LayoutInflater inflater;

        CardArtAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null is treated as an empty list. notifyDataSetChanged runs outside the lock.
         */
        void setItems(List<CardArtItem> items) {
            if (null == items) {
                items = new ArrayList<>();
            }
            synchronized (this.items) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            synchronized (items) {
                return items.size();
            }
        }

        /**
         * Any out-of-range index, including -1, gives null because the exception is swallowed.
         */
        public CardArtItem getCardAt(int pos) {
            synchronized (items) {
                CardArtItem item = null;
                try {
                    item = items.get(pos);
                } catch (Throwable ignored) {
                }
                return item;
            }
        }

        @Override
        public Object getItem(int position) {
            return getCardAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay with a card when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardArtViewHolder holder;
            CardArtItem item = getCardAt(position);
            // Recycled rows reuse the holder stored in their tag instead of looking up the image
            // view again.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.sypi_apply_item_card_art, parent, false);
                holder = new CardArtViewHolder();
                holder.artView = convertView.findViewById(R.id.itemCardArt);
                convertView.setTag(holder);
            } else {
                holder = (CardArtViewHolder) convertView.getTag();
            }
            ImageLoader.loadImage(item.getImageUrl(), holder.artView);
            return convertView;
        }
    }

    /**
     * View holder class configured by adapter
     */
    static class CardArtViewHolder {
        ImageView artView;
    }
}
