package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.helpers.DralefenSearch;

/**
 * A {@link RecyclerView.ViewHolder} for a {@link DralefenSearch} item.
 */
class DralefenBatchCaptureLoadingLayerViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup container;
    private DralefenRoundedRectImageView thumbnailImage;
    private DralefenSmallLoadingIndicator loadingIndicator;
    private AppCompatImageView statusImage;
    private DralefenThemeImpl theme;

    private final View.OnClickListener clickListener;

    /**
     * The theme is read once from the shared instance. The cast assumes it is a DralefenThemeImpl.
     */
    DralefenBatchCaptureLoadingLayerViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        statusImage = itemView.findViewById(R.id.dralefenBatchCaptureLoadingListItem_imageView_status);
        thumbnailImage = itemView.findViewById(R.id.dralefenBatchCaptureLoadingListItem_imageView_image);
        loadingIndicator = itemView.findViewById(R.id.dralefenBatchCaptureLoadingListItem_dralefenSmallLoadingIndicator);
        container = itemView.findViewById(R.id.dralefenBatchCaptureLoadingListItem_viewGroup_container);
        this.theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
        this.clickListener = clickListener;
    }

    /**
     * Loads {@code item} into the views of this view holder.
     *
     * @param item The {@link DralefenSearch} needing to be loaded into this holder
     */
    void bind(DralefenSearch item) {
        // A null item leaves the holder's previous content as it is. reset() is what clears it.
        if (item == null) return;

        // set the item id as the tag of the image view
        // so that we can later check it in the async task
        thumbnailImage.setTag(item.getId());

        // Finished searches (error or success) show a tinted status badge over their bitmap. Any
        // other state hides the badge and shows the spinner.
        switch (DralefenSearchTaskImpl.resolveState(item)) {
            case DralefenSearchStateError:
                loadingIndicator.setVisibility(View.INVISIBLE);

                statusImage.setImageResource(R.drawable.dralefen_ic_error_alert);
                // The badge background takes the theme error color, and the icon itself is drawn
                // white on top of it.
                statusImage.getBackground().setColorFilter(
                        theme.getGlobalErrorColor(),
                        PorterDuff.Mode.SRC_IN
                );
                statusImage.setColorFilter(ContextCompat.getColor(statusImage.getContext(), R.color.dralefen_white));
                statusImage.setVisibility(View.VISIBLE);

                // if task fails, insert the bitmap
                loadBitmap(item);
                break;
            case DralefenSearchStateSuccess:
                loadingIndicator.setVisibility(View.INVISIBLE);

                statusImage.setImageResource(R.drawable.dralefen_ic_check);
                statusImage.getBackground().setColorFilter(
                        theme.getGlobalAccentColor(),
                        PorterDuff.Mode.SRC_IN
                );
                statusImage.setColorFilter(ContextCompat.getColor(statusImage.getContext(), R.color.dralefen_white));
                statusImage.setVisibility(View.VISIBLE);

                // if task succeeds, insert the bitmap
                loadBitmap(item);
                break;
            default:
                statusImage.setVisibility(View.INVISIBLE);

                // show loading indicator instead of the status image
                loadingIndicator.setVisibility(View.VISIBLE);

                // as task is still running, insert the bitmap.
                thumbnailImage.setImageBitmap(item.getRequest().getBitmap());
        }

        // set up click listener
        container.setTag(item.getId());
        // The click listener reads the container's tag as the id of the tapped search.
        container.setOnClickListener(clickListener);
    }

    /**
     * Clears the image and both indicators and drops the click listener, so a recycled holder
     * shows nothing stale and ignores taps until the next bind.
     */
    void reset() {
        thumbnailImage.setImageBitmap(null);
        loadingIndicator.setVisibility(View.INVISIBLE);
        statusImage.setVisibility(View.INVISIBLE);

        container.setOnClickListener(null);
    }

    /**
     * A completed request loads its bitmap asynchronously. Any other request hands over its bitmap
     * directly.
     */
    private void loadBitmap(DralefenSearch item) {
        if (item.getRequest() instanceof DralefenCompletedSearchRequest) {
            DralefenCompletedSearchRequest completedRequest = (DralefenCompletedSearchRequest) item.getRequest();
            completedRequest.loadBitmapAsync(new DralefenImageCallback() {
                @Override
                public void onImageLoaded(@Nullable Bitmap image, String callerId) {
                    // By the time the callback runs, the holder may have been rebound to another
                    // search. The image is applied only if the thumbnail is still tagged with the
                    // id this load was made for.
                    if (thumbnailImage.getTag().equals(callerId))
                        thumbnailImage.setImageBitmap(image);
                }
            });
        } else {
            thumbnailImage.setImageBitmap(item.getRequest().getBitmap());
        }
    }
}
