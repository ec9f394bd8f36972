/*
 * Shows one search result row: it starts a background download of the row's image, fills the
 * headline, name and price text, and reports taps to the click listener with the result's
 * position. Because RecyclerView reuses holders, bind cancels the image task left from the
 * previous row and blanks the image before starting a new one, so the old picture isn't shown
 * while the new one loads. When a sale price exists, it becomes the main price and the regular
 * price is shown struck through beside it.
 */
package it.dralefen.sdk.internal;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.dralefen.sdk.R;

class DralefenSearchResultsViewHolder_ResultsItem extends DralefenSearchResultsViewHolder_Base {

    /**
     * May be null, and then taps are ignored.
     */
    private final SearchResultClickListener listener;

    private ViewGroup container;
    private TextView headlineText;
    private TextView nameText;
    private TextView priceText;
    private TextView slashedPriceText;
    private ImageView imageView;

    /**
     * Task started by the latest bind, kept so that the next bind can cancel it.
     */
    private DownloadImageTask imageTask;

    DralefenSearchResultsViewHolder_ResultsItem(View v, SearchResultClickListener listener) {
        super(v);

        this.listener = listener;
        this.imageView = v.findViewById(R.id.dralefenSearchResultsListItemResultsItem_imageView);
        this.headlineText = v.findViewById(R.id.dralefenSearchResultsListItemResultsItem_textView_headline);
        this.nameText = v.findViewById(R.id.dralefenSearchResultsListItemResultsItem_textView_name);
        this.priceText = v.findViewById(R.id.dralefenSearchResultsListItemResultsItem_textView_price);
        this.slashedPriceText = v.findViewById(R.id.dralefenSearchResultsListItemResultsItem_textView_slashedPrice);
        this.container = v.findViewById(R.id.dralefenSearchResultsListItemResultsItem_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchResultModel_Base baseItem) {
        if (baseItem instanceof DralefenSearchResultModel_ResultsItem) {
            DralefenSearchResultModel_ResultsItem model = (DralefenSearchResultModel_ResultsItem)baseItem;

            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
            }

            imageView.setImageBitmap(null);
            imageTask = new DownloadImageTask(imageView, model.getImageUrl());
            imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Non-empty only when the sale value parses to less than the price.
            boolean hasSalePrice = !TextUtils.isEmpty(model.getSalePrice());

            headlineText.setText(model.getHeadline());
            nameText.setText(model.getName());
            priceText.setText(hasSalePrice ? model.getSalePrice() : model.getPrice());
            slashedPriceText.setText(hasSalePrice ? model.getPrice() : "");
            // The strike-through flag is set on every bind, but it only shows while the slashed
            // view is visible.
            slashedPriceText.setPaintFlags(slashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            container.setBackgroundColor(theme.getSecondaryBackgroundColor());
            headlineText.setVisibility(!TextUtils.isEmpty(model.getHeadline()) ? View.VISIBLE : View.GONE);
            slashedPriceText.setVisibility(!hasSalePrice ? View.GONE : View.VISIBLE);

            // One listener serves every bind; the position travels in the view tag set next, so
            // reuse only needs to update the tag.
            itemView.setOnClickListener(clickListener);
            itemView.setTag(model.getPosition());
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                Object tag = v.getTag();
                // Ignores taps on rows whose tag isn't an Integer, such as a row tapped before any
                // bind.
                if (tag instanceof Integer) {
                    listener.onSearchResultClicked((Integer) tag);
                }
            }
        }
    };
}
