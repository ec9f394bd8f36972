package com.welsavel.sdk.ui;

import android.content.DialogInterface;

import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * A dialog fragment that also tells a listener of its clicks, cancel, dismissal and showing.
 */
public class AppCompatAlertDialogFragment extends SdkBaseAppCompatDialogFragment {

    public interface OnAlertDialogFragmentClickListener {
        void onDialogButtonClick(DialogInterface dialog, int which);

        void onDialogCancel(DialogInterface dialog);

        void onDialogDismiss(DialogInterface dialog);

        void onDialogShow(DialogInterface dialog);
    }

    private OnAlertDialogFragmentClickListener alertListener;

    public void setOnAlertDialogFragmentClickListener(OnAlertDialogFragmentClickListener listener) {
        alertListener = listener;
    }

    @Override
    protected void postDialogClickEvent(SdkUiEvents.DialogClickEvent event) {
        super.postDialogClickEvent(event);
        if (alertListener != null) {
            alertListener.onDialogButtonClick(event.dialog, event.whichButton);
        }
    }

    @Override
    protected void postDialogCancelEvent(SdkUiEvents.DialogCancelEvent event) {
        super.postDialogCancelEvent(event);
        if (alertListener != null) {
            alertListener.onDialogCancel(event.dialog);
        }
    }

    @Override
    protected void postDialogDismissEvent(SdkUiEvents.DialogDismissEvent event) {
        super.postDialogDismissEvent(event);
        if (alertListener != null) {
            alertListener.onDialogDismiss(event.dialog);
        }
    }

    @Override
    protected void postDialogShowEvent(SdkUiEvents.DialogShowEvent event) {
        super.postDialogShowEvent(event);
        if (alertListener != null) {
            alertListener.onDialogShow(event.dialog);
        }
    }
}
