/*
 * Shows the confirmation after a recurring payment is scheduled: a thank-you header, the schedule
 * text and a confirmation number. bindLabels sets colours and configured labels, and
 * setConfirmation supplies the two values. The done button forwards to a PaymentSummaryPresenter's
 * onCancel. Whenever the view is attached, the header is announced for accessibility.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public class RecurringConfirmationView extends RelativeLayout
{
    private PaymentSummaryPresenter listener;

    private TextView thanksText, scheduledText;

    private TextView confirmationLabel, confirmationText;

    private AppCompatButton doneButton;

    public RecurringConfirmationView(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_payment_rc_confirmation, this, true);

        thanksText = findViewById(R.id.sypi_payment_rc_confirmation_text_thanks);
        scheduledText = findViewById(R.id.sypi_payment_rc_confirmation_text_scheduled);

        confirmationLabel = findViewById(R.id.sypi_payment_rc_confirmation_text_confirmation_label);
        confirmationText = findViewById(R.id.sypi_payment_rc_confirmation_text_confirmation);

        doneButton = findViewById(R.id.sypi_payment_rc_confirmation_button_payments);

        // A null check guards the listener, so taps before setListener do nothing.
        doneButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onCancel();
            }
        });
    }

    public void setListener(PaymentSummaryPresenter listener)
    {
        this.listener = listener;
    }

    public void bindLabels()
    {
        PlugInConfig config = PlugInConfig.getInstance();

        ColorStyles.applyFontColor(scheduledText, "font_color");
        ColorStyles.applyFontColor(confirmationText, "font_color");

        // Uses the same config keys and fallback resource as the back button on the one-time
        // payment receipt.
        doneButton.setText(config.getStringRes("pmt_backtoaccount_button_text", R.string
                .sypi_back_to_payments));
        ColorStyles.applyButtonColors(doneButton, "pmt_backtoaccount_button_color",
                "pmt_backtoaccount_button_text_color", "button_color", "button_font_color");

        ColorStyles.applyFontColor(thanksText, "font_color");
        thanksText.setText(config.getString("pmt_confirmation_header_label_text"));

        ColorStyles.applyFontColor(confirmationLabel, "font_color");
        confirmationLabel.setText(config.getStringRes("pmt_confnum_label_text", R.string
                .sypi_payments_confirmation_number));
    }

    public void setConfirmation(String dateMessage, String confirmationMessage)
    {
        // The two strings are shown as given; no date formatting happens here.
        scheduledText.setText(dateMessage);
        confirmationText.setText(confirmationMessage);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Announces on every attach, so the header is read out again if the view is detached and
        // re-added.
        announceHeader();
    }

    private void announceHeader()
    {
        String header = PlugInConfig.getInstance().getString("pmt_confirmation_header_label_text");
        thanksText.announceForAccessibility(header);
    }
}
