/*
 * Shows a frameless fingerprint prompt that reports its lifecycle to DialogEventBus and updates
 * its status line when told the scan result. newInstance stores the button labels in the
 * arguments. onCreate caches colors and strings, and onCreateView binds the views and buttons.
 * onResume announces START_SCAN, while onPause announces DIALOG_PAUSED and dismisses the dialog.
 * Outside code then calls showSuccess, showError or showNotRecognized, which post delayed work on
 * the fingerprint image view to either restore the hint after an error or dismiss after success.
 * The view fields are assigned in onCreateView, so the show methods need the view to exist first.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class FingerprintDialog extends DialogFragment {
    /**
     * Labels travel in the argument Bundle so they survive the fragment being recreated. A null or
     * empty label keeps the layout's own cancel text, or leaves the secondary button without being
     * made visible.
     */
    public static FingerprintDialog newInstance(String cancelButtonText, String secondaryButtonText) {
        FingerprintDialog fragment = new FingerprintDialog();
        Bundle args = new Bundle();
        args.putString("secondary_button_text", secondaryButtonText);
        args.putString("cancel_button_text", cancelButtonText);
        fragment.setArguments(args);

        return fragment;
    }
    private int hintColor;
    private CharSequence hintText;
    private int successColor;

    private CharSequence successText;
    private CharSequence notRecognizedText;
    private int warningColor;
    private TextView statusText;
    private ImageView fingerprintImage;
    private TextView cancelButton;

    private TextView secondaryButton;

    private View fingerprintGroup;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Restores the idle icon, color and hint after an error. It runs later from the view's queue,
     * so it returns early if the fragment has lost its activity in the meantime.
     */
    private final Runnable resetStatusRunnable = new Runnable() {
        public void run() {
            if (getActivity() == null) {
                return;
            }
            statusText.setTextColor(hintColor);
            statusText.setText(hintText);
            fingerprintImage.setImageResource(R.drawable.sypi_ic_fp_40px);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setCancelable(true) the back key cancels the dialog and reaches onCancel.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.sypi_BaseTheme);
        setCancelable(true);
        // Colors and strings are read once here, before any view exists, and the show methods and
        // reset runnable reuse these fields.
        Resources r = getResources();
        warningColor = r.getColor(R.color.sypi_warningColor);
        hintColor = r.getColor(R.color.sypi_hintColor);
        successColor = r.getColor(R.color.sypi_successColor);
        hintText = r.getString(R.string.sypi_fpHintText);
        successText = r.getString(R.string.sypi_fpSuccessText);
        notRecognizedText = r.getString(R.string.sypi_fpNotRecognized);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The dialog is built with the plug-in theme wrapped around the activity context. Touches
        // outside it do not cancel it.
        Dialog dialog = new Dialog(ScriptManager.wrapWithTheme(getActivity()), R.style.sypi_BaseTheme);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to its content, paints the overlay color as its background and dims
        // what lies underneath by half. setAttributes comes last so the edited params take effect.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int bgColor = getResources().getColor(R.color.sypi_fpDialogOverlayColor);
        window.setBackgroundDrawable(new ColorDrawable(bgColor));

        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sypi_dialog_fingerprint, container, false);

        fingerprintGroup = v.findViewById(R.id.fpGroup);
        fingerprintImage = v.findViewById(R.id.imgFingerprint);
        statusText = v.findViewById(R.id.fingerprintStatus);
        cancelButton = v.findViewById(R.id.btnCancel);
        secondaryButton = v.findViewById(R.id.secondaryButton);
        // Both helpers read the button fields, so they run only after every findViewById above.
        initCancelButton();
        initSecondaryButton();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintImage.setImageResource(R.drawable.sypi_ic_fp_40px);
        cancelButton.setEnabled(true);
        // Each resume resets the icon and re-enables cancel before asking listeners on the bus to
        // begin scanning.
        DialogEventBus.notifyListeners(FingerprintAuthenticator.ScanAction.START_SCAN, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners learn of the pause before the dialog is dismissed. The state-loss variant lets
        // the dismissal go ahead even after instance state has been saved.
        DialogEventBus.notifyListeners(FingerprintAuthenticator.ScanAction.DIALOG_PAUSED, this);
        dismissAllowingStateLoss();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on a cancel such as the back key. It posts CANCEL to the bus, then forwards to the
        // listener set through setOnCancelListener, if there is one.
        super.onCancel(dialog);
        DialogEventBus.notifyListeners(FingerprintAuthenticator.ScanAction.CANCEL, this);

        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    private void initCancelButton() {
        Bundle args = getArguments();
        if (args != null) {
            String cancelButtonText = args.getString("cancel_button_text");
            if (!TextUtils.isEmpty(cancelButtonText)) {
                cancelButton.setText(cancelButtonText);
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only posts CANCEL on the bus. It does not dismiss the dialog or call
                // onCancel, so cancelListener is not reached from here.
                DialogEventBus.notifyListeners(FingerprintAuthenticator.ScanAction.CANCEL, FingerprintDialog.this);
            }
        });
    }

    private void initSecondaryButton() {
        Bundle args = getArguments();
        if (args != null) {
            String secondaryButtonText = args.getString("secondary_button_text");
            if (!TextUtils.isEmpty(secondaryButtonText)) {
                // Without a non-empty label, the secondary button gets no text, no visibility
                // change and no click handler.
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(secondaryButtonText);

                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogEventBus.notifyListeners(FingerprintAuthenticator.ScanAction.SECONDARY_ACTION, FingerprintDialog.this);
                    }
                });
            }
        }
    }

    public void showSuccess() {
        // A pending status reset is dropped so it cannot overwrite the success look. The buttons
        // are hidden, and the dialog closes itself 1300 ms later.
        fingerprintImage.removeCallbacks(resetStatusRunnable);
        cancelButton.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.INVISIBLE);
        fingerprintImage.setImageResource(R.drawable.sypi_ic_fingerprint_success);
        statusText.setText(successText);
        statusText.setTextColor(successColor);
        postDelayedSafe((new Runnable() {
            public void run() {
                FingerprintDialog.this.dismissAllowingStateLoss();
            }
        }), 1300L);
    }

    public void showError(CharSequence error) {
        if (getActivity() == null) {
            return;
        }
        fingerprintImage.setImageResource(R.drawable.sypi_ic_fingerprint_error);
        statusText.setText(error);
        // The prefix makes screen readers announce the text as an error, e.g. "Too many attempts"
        // is read as "Error: Too many attempts".
        statusText.setContentDescription("Error: " + error);
        statusText.setTextColor(warningColor);
        // Repeated errors push the reset back. With errors at 0 ms and 1000 ms, the hint returns
        // at 2600 ms, because resetStatusAfter removes the earlier pending reset first.
        resetStatusAfter(1600L);
    }

    public void showNotRecognized() {
        showError(notRecognizedText);
    }

    /**
     * Posts on the fingerprint image's message queue. It returns false without posting when the
     * fragment has no activity; otherwise it returns what postDelayed reports.
     */
    private boolean postDelayedSafe(Runnable runnable, long delay) {
        if (getActivity() == null) {
            return false;
        }
        return fingerprintImage.postDelayed(runnable, delay);
    }

    private void resetStatusAfter(long delay) {
        fingerprintImage.removeCallbacks(resetStatusRunnable);
        postDelayedSafe(resetStatusRunnable, delay);
    }
}
