/*
 * Shows a feedback dialog with the search photo cropped to a circle, a product image downloaded
 * from a URL held in the arguments, a star rating, and close and submit buttons. Taps become
 * events sent to DralefenUserFeedbackViewModel. The caller attaches that view model with
 * setViewModel and the photo with setSearchPhoto before the view is created. onDestroyView drops
 * the view model reference and cancels the download, and every handler checks the view model for
 * null, so taps after that point do nothing.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.R;

public class DralefenUserFeedbackFragment extends Fragment {

    /**
     * The URL lives in the arguments bundle rather than a field, so it is restored when the
     * framework recreates the fragment.
     */
    private static final String KEY_PRODUCT_IMAGE_URL = "KEY_PRODUCT_IMAGE_URL";

    private final BitmapUtils bitmapUtils = new BitmapUtils();

    private Bitmap searchPhoto;
    private DownloadImageTask downloadImageTask;
    private DralefenUserFeedbackViewModel viewModel;

    private AppCompatImageView closeBtn;
    private AppCompatImageView photo;
    private AppCompatImageView productImage;
    private ViewGroup root;
    private DralefenStarRatingView starRatingView;
    private ViewGroup submitBtn;

    /**
     * Only the URL goes into the arguments, while the search photo and view model are set
     * separately by the caller.
     */
    public static DralefenUserFeedbackFragment newInstance(String productImageUrl) {
        DralefenUserFeedbackFragment f = new DralefenUserFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PRODUCT_IMAGE_URL, productImageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch event is sent only if a view model was attached before onCreate runs, and
        // otherwise no screen-view event is produced.
        if (viewModel != null) {
            viewModel.handleEvent(DralefenUserFeedbackViewModelEvent.createLaunchEvent());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_user_feedback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeBtn = view.findViewById(R.id.dralefenUserFeedback_imageView_close);
        photo = view.findViewById(R.id.dralefenUserFeedback_imageView_photo);
        productImage = view.findViewById(R.id.dralefenUserFeedback_imageView_productImage);
        root = view.findViewById(R.id.dralefenUserFeedback_viewGroup_root);
        starRatingView = view.findViewById(R.id.dralefenUserFeedback_starRatingView);
        submitBtn = view.findViewById(R.id.dralefenUserFeedback_viewGroup_submit);

        closeBtn.setOnClickListener(closeClickListener);
        root.setOnClickListener(rootClickListener);
        submitBtn.setOnClickListener(submitClickListener);

        // searchPhoto is used exactly as set, so setSearchPhoto must be called before the view is
        // created.
        photo.setImageBitmap(bitmapUtils.cropCenterCircle(searchPhoto));

        // The download starts only for a non-empty URL, and a null or empty one leaves the product
        // image view unchanged.
        if (!TextUtils.isEmpty(getProductImageUrl())) {
            downloadImageTask = new DownloadImageTask(productImage, getProductImageUrl(), true);
            // The thread-pool executor lets this download run alongside other AsyncTasks instead
            // of waiting in the default serial queue.
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) may interrupt the running download so it does not outlive the views it
        // writes to.
        if (downloadImageTask != null && !downloadImageTask.isCancelled()) {
            downloadImageTask.cancel(true);
        }
        // Clearing the reference turns the click handlers into no-ops for the rest of the
        // fragment's life.
        viewModel = null;
    }

    /**
     * ================================================
     *
     * Clicks
     *
     * ================================================
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewModel != null) {
                viewModel.handleEvent(DralefenUserFeedbackViewModelEvent.createCloseEvent());
            }
        }
    };

    /**
     * Giving root a listener, even an empty one, makes it clickable, so taps on the background
     * stop here instead of reaching views behind it.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**
             * NOTE: GREY BG BLOCKER
             */
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewModel != null) {
                // The star rating read at tap time becomes the submit event's payload.
                viewModel.handleEvent(DralefenUserFeedbackViewModelEvent.createSubmitEvent(starRatingView.getRating()));
            }
        }
    };

    public void setSearchPhoto(Bitmap photo) {
        searchPhoto = photo;
    }

    public void setViewModel(DralefenUserFeedbackViewModel vm) {
        viewModel = vm;
    }

    @Nullable
    private String getProductImageUrl() {
        // Returns null when the fragment was created without arguments.
        return getArguments() != null ? getArguments().getString(KEY_PRODUCT_IMAGE_URL) : null;
    }

}
