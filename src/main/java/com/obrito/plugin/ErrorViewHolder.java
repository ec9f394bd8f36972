/*
 * Binds the message, retry button and retry frame of an error layout and switches them between
 * three states: an unavailable notice, a plain error, and an error whose retry button asks the
 * host screen to reload. When no error layout is given, all three view fields stay null.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

final class ErrorViewHolder {
    private final View retryFrame;
    private final TextView errorText;
    private final PlugInScreen host;
    private final View retryButton;

    ErrorViewHolder(View sypiError, PlugInScreen host) {
        this.host = host;
        if (sypiError == null) {
            retryFrame = null;
            retryButton = null;
            errorText = null;
        } else {
            this.errorText = sypiError.findViewById(R.id.tvSypiError);
            this.retryButton = sypiError.findViewById(R.id.btnRetrySypi);
            this.retryFrame = sypiError.findViewById(R.id.retryFrame);
            this.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorViewHolder.this.host.reload();
                }
            });
        }
    }

    /**
     * Hides the whole retry frame. The button is set invisible rather than gone, so it keeps its
     * space in the layout.
     */
    void showUnavailable() {
        this.retryFrame.setVisibility(View.GONE);
        this.errorText.setText(R.string.sypi_service_unavilable);
        this.retryButton.setVisibility(View.INVISIBLE);
    }

    void hideRetry() {
        this.retryFrame.setVisibility(View.GONE);
    }

    /**
     * A null or empty message falls back to the service-unavailable string. The frame is shown but
     * the retry button stays invisible; showRetryError differs only in making the button visible.
     */
    void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            this.errorText.setText(R.string.sypi_service_unavilable);
        } else {
            this.errorText.setText(error);
        }
        this.errorText.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.INVISIBLE);
        this.retryFrame.setVisibility(View.VISIBLE);
    }

    void showRetryError(String error) {
        if (TextUtils.isEmpty(error)) {
            this.errorText.setText(R.string.sypi_service_unavilable);
        } else {
            this.errorText.setText(error);
        }
        this.errorText.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.VISIBLE);
        this.retryFrame.setVisibility(View.VISIBLE);
    }


}
