/*
 * Shows a coaching tip dialog for one lens, chosen by the lens id that newInstance stores in the
 * fragment arguments. Creating the fragment records the tip as seen through
 * DralefenCoachingTipsManager. onViewCreated then finds the views, wires the clicks, and fills the
 * text, image and colours from the shared theme in applyTheme. The OK button animates the dialog
 * out, and a back press while visible completes the handler with null.
 */
package it.dralefen.sdk.internal;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.R;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

public class DralefenCoachingTipsFragment extends DralefenDialogFragment {

    /**
     * The same message is used for a missing id and an unknown id.
     */
    private static final String ERROR_MESSAGE_INVALID_LENS_ID = "A valid lens ID is required to display coaching tips.";
    private static final String KEY_LENS_ID = "KEY_LENS_ID";

    @VisibleForTesting ImageView imageView;
    @VisibleForTesting TextView headlineView;
    @VisibleForTesting TextView bodyView;
    @VisibleForTesting ViewGroup rootView;
    @VisibleForTesting ViewGroup okView;
    /**
     * Supplies the theme. It is set in onCreate, which the fragment lifecycle runs before
     * onViewCreated calls applyTheme.
     */
    @VisibleForTesting SharedInstanceManager instanceManager;

    public static DralefenCoachingTipsFragment newInstance(String lensId) {
        DralefenCoachingTipsFragment fragment = new DralefenCoachingTipsFragment();
        Bundle args = new Bundle();
        // Keeping the lens id in the arguments bundle lets it survive the system recreating the
        // fragment.
        args.putString(KEY_LENS_ID, lensId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceManager = SharedInstanceManager.getInstance();
        // Marks the tip seen as soon as the fragment is created, before anything is drawn; with no
        // context attached, nothing is recorded.
        if (getContext() != null) {
            new DralefenCoachingTipsManager(getContext()).markTipSeen(getLensId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_coaching_tips, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.dralefenCoachingTips_imageView);
        headlineView = view.findViewById(R.id.dralefenCoachingTips_textView_headline);
        bodyView = view.findViewById(R.id.dralefenCoachingTips_textView_body);
        rootView = view.findViewById(R.id.dralefenCoachingTips_viewGroup_root);
        okView = view.findViewById(R.id.dralefenCoachingTips_viewGroup_ok);
        // Only the OK view dismisses the dialog; taps elsewhere on the root go to the empty
        // listener.
        rootView.setOnClickListener(rootClickListener);
        okView.setOnClickListener(okBtnClickListener);
        applyTheme();
    }

    @Override
    public boolean onBackPressed() {
        boolean didHandleBackPressed = false;
        // Calls the handler once with null and then clears it, so a second back press is not
        // handled here and returns false.
        if(isVisible() && completionHandler != null) {
            completionHandler.onCompletion(null);
            completionHandler = null;
            didHandleBackPressed = true;
        }
        return didHandleBackPressed;
    }

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // no-op; consumes clicks on the root view
        }
    };

    private View.OnClickListener okBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            animateOut();
        }
    };

    @VisibleForTesting
    String getLensId() {
        // Returns null when there are no arguments, which applyTheme rejects.
        return getArguments() != null ? getArguments().getString(KEY_LENS_ID) : null;
    }

    /**
     * Throws DralefenError when the lens id is missing or is not one of the four known ids. Because
     * this runs from onViewCreated, such an id makes view creation fail.
     */
    @VisibleForTesting
    void applyTheme() {
        String lensId = getLensId();
        if (lensId == null) {
            throw new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_INVALID_LENS_ID);
        }
        int backgroundId;
        String headline;
        String body;
        DralefenThemeImpl theme = (DralefenThemeImpl)instanceManager.getDralefenTheme();
        // Each of the four lens ids selects its own background, headline and body from the theme.
        switch (lensId) {
            case "dralefen.1D":
                backgroundId = theme.getBarcodeCoachingBackground();
                headline = theme.getBarcodeCoachingHeadline();
                body = theme.getBarcodeCoachingBody();
                break;
            case "dralefen.universal":
                backgroundId = theme.getUniversalCoachingBackground();
                headline = theme.getUniversalCoachingHeadline();
                body = theme.getUniversalCoachingBody();
                break;
            case "dralefen.2D":
                backgroundId = theme.getImageMatchCoachingBackground();
                headline = theme.getImageMatchCoachingHeadline();
                body = theme.getImageMatchCoachingBody();
                break;
            case "dralefen.3D":
                backgroundId = theme.getVisualSearchCoachingBackground();
                headline = theme.getVisualSearchCoachingHeadline();
                body = theme.getVisualSearchCoachingBody();
                break;
            default:
                throw new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_INVALID_LENS_ID);
        }
        imageView.setImageResource(backgroundId);
        // A missing headline or body is shown as empty text.
        headlineView.setText(headline == null ? "" : headline);
        headlineView.setTextColor(theme.getPrimaryForegroundColor());
        bodyView.setText(body == null ? "" : body);
        bodyView.setTextColor(theme.getPrimaryForegroundColor());
        // SRC_IN recolours the OK view's background drawable with the accent colour while keeping
        // its shape.
        okView.getBackground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
    }
}
