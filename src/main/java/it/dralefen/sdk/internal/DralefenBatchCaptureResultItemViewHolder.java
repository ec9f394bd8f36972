package it.dralefen.sdk.internal;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;

/**
 * Provides a mapped search result item to UI objects.
 */
class DralefenBatchCaptureResultItemViewHolder extends RecyclerView.ViewHolder {
    private ViewGroup container;
    private DralefenRoundedRectImageView imageView;
    private TextView descriptionView;
    private TextView nameView;
    private TextView priceView;
    private DralefenThemeImpl theme;

    private View.OnClickListener clickListener;

    private DownloadImageTask imageTask;

    /**
     * The theme is read once per holder. The cast assumes the shared theme is a DralefenThemeImpl.
     */
    DralefenBatchCaptureResultItemViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        clickListener = listener;
        imageView = itemView.findViewById(R.id.dralefenBatchCaptureResultItem_imageView);
        descriptionView = itemView.findViewById(R.id.dralefenBatchCaptureResultItem_textView_description);
        nameView = itemView.findViewById(R.id.dralefenBatchCaptureResultItem_textView_name);
        priceView = itemView.findViewById(R.id.dralefenBatchCaptureResultItem_textView_price);
        container = itemView.findViewById(R.id.dralefenBatchCaptureResultItem_viewGroup_container);
        theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
    }

    void bind(DralefenMappedSearchResultItem item, boolean selected) {
        if (item == null) return;
        // cancel current image task
        if (imageTask != null) {
            // The holder is recycled, so the previous item's download is cancelled first.
            // Otherwise it could finish later and put the wrong image here.
            imageTask.cancel(true);
            imageTask = null;
        }

        // set image view to null
        imageView.setImageBitmap(null);

        // start new image task
        imageTask = new DownloadImageTask(imageView, item.getCategory());
        // The thread pool executor lets several downloads run in parallel instead of queuing on
        // the serial default executor.
        imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // set up description, name and price
        descriptionView.setText(item.getName() != null ? item.getName() : "");
        // The name goes into descriptionView and the subtitle into nameView. Null values become
        // empty text so a recycled row keeps no old strings.
        nameView.setText(item.getSubtitle() != null ? item.getSubtitle() : "");
        priceView.setText(item.getPrice() != null ? item.getPrice() : "");


        // if selected, set description, name and price color to white
        descriptionView.setTextColor(selected ? Color.WHITE : theme.getPrimaryForegroundColor());
        nameView.setTextColor(selected ? Color.WHITE : theme.getPrimaryForegroundColor());
        priceView.setTextColor(!selected ? theme.getPrimaryForegroundColor() : Color.WHITE);

        // if selected, set background and tint it
        container.setBackgroundResource(selected ?
                R.drawable.dralefen_shape_batch_capture_result_selected_bg :
                android.R.color.transparent);
        // Only the selected background is tinted. An unselected row just gets a transparent
        // background.
        if (selected) {
            container.getBackground().setColorFilter(
                    theme.getGlobalAccentColor(),
                    PorterDuff.Mode.SRC_IN
            );
        }

        // set up click listener
        container.setTag(item);
        // The tag is the result item itself, which the adapter's click listener reads back.
        container.setOnClickListener(clickListener);
    }
}
