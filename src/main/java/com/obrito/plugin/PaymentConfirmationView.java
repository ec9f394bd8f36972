/*
 * Shows the receipt for a one-time payment: account ending, email, confirmation number, today's
 * date, payment date, source and amount. bindLabels sets colours and configured label text, and
 * populate fills in the values for one payment. The back button forwards to a
 * PaymentOptionsPresenter. When the view is attached, the header text is announced to
 * accessibility services.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.Gen5Account;

import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class PaymentConfirmationView extends RelativeLayout
{
    /**
     * Stays null until setListener is called; the button's click handler checks for null, so
     * clicks before then do nothing.
     */
    private PaymentOptionsPresenter listener;

    private DateFormat dateFormat;

    private TextView thanksText, emailText;

    private TextView confirmationLabel, confirmationText;

    private TextView payToLabel, payToText;

    private TextView requestedDateLabel, requestedDateText;

    private TextView amountLabel, amountText;

    private TextView dateLabel, dateText;

    private TextView sourceLabel, sourceText;

    private AppCompatButton paymentsButton;

    public PaymentConfirmationView(Context context)
    {
        super(context);
        initViews(context);
    }

    @SuppressLint("SetTextI18n")
    private void initViews(Context context)
    {
        // The layout is inflated directly into this RelativeLayout, so every findViewById below
        // searches that layout.
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_ps_confirmation, this, true);

        thanksText = findViewById(R.id.sypi_payment_ps_confirmation_text_thanks);
        emailText = findViewById(R.id.sypi_payment_ps_confirmation_text_email);

        confirmationLabel = findViewById(R.id.sypi_payment_ps_confirmation_text_confirmation_label);
        confirmationText = findViewById(R.id.sypi_payment_ps_confirmation_text_confirmation);

        payToLabel = findViewById(R.id.sypi_payment_ps_confirmation_text_pay_to_label);
        payToText = findViewById(R.id.sypi_payment_ps_confirmation_text_pay_to);

        requestedDateLabel = findViewById(R.id.sypi_payment_ps_confirmation_text_requested_date_label);
        requestedDateText = findViewById(R.id.sypi_payment_ps_confirmation_text_requested_date);

        amountLabel = findViewById(R.id.sypi_payment_ps_confirmation_text_amount_label);
        amountText = findViewById(R.id.sypi_payment_ps_confirmation_text_amount);

        dateLabel = findViewById(R.id.sypi_payment_ps_confirmation_text_date_label);
        dateText = findViewById(R.id.sypi_payment_ps_confirmation_text_date);

        sourceLabel = findViewById(R.id.sypi_payment_ps_confirmation_text_source_label);
        sourceText = findViewById(R.id.sypi_payment_ps_confirmation_text_source);

        paymentsButton = findViewById(R.id.sypi_payment_ps_confirmation_button_payments);

        // Uses the device's short date format, taken from the locale and user settings, for both
        // dates in populate.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);

        paymentsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onBack();
            }
        });
    }

    public void setListener(PaymentOptionsPresenter listener)
    {
        this.listener = listener;
    }

    public void bindLabels()
    {
        PlugInConfig config = PlugInConfig.getInstance();

        ColorStyles.applyFontColor(thanksText, "font_color");
        thanksText.setText(config.getString("pmt_confirmation_header_label_text"));

        ColorStyles.applyFontColor(confirmationText, "font_color");
        ColorStyles.applyFontColor(emailText, "font_color");

        ColorStyles.applyFontColor(confirmationLabel, "font_color");
        // Each label reads a config key that is paired with a string resource id; the same key and
        // resource pairs appear in RecurringConfirmationView.
        confirmationLabel.setText(config.getStringRes("pmt_confnum_label_text", R.string
                .sypi_payments_confirmation_number));

        ColorStyles.applyFontColor(payToLabel, "font_color");
        payToLabel.setText(config.getStringRes("pmt_payto_label_text", R.string.sypi_payments_pay_to));
        ColorStyles.applyFontColor(payToText, "font_color");

        ColorStyles.applyFontColor(requestedDateLabel, "font_color");
        requestedDateLabel.setText(config.getStringRes("pmt_requestdate_label_text",
                R.string.sypi_payments_requested_date));
        ColorStyles.applyFontColor(requestedDateText, "font_color");

        ColorStyles.applyFontColor(amountLabel, "font_color");
        amountLabel.setText(config.getStringRes("pmt_amnt_label_text", R.string
                .sypi_payments_payment_amount));
        ColorStyles.applyFontColor(amountText, "font_color");

        ColorStyles.applyFontColor(dateLabel, "font_color");
        dateLabel.setText(config.getStringRes("pmt_date_label_text", R.string.sypi_payments_payment_date));
        ColorStyles.applyFontColor(dateText, "font_color");

        ColorStyles.applyFontColor(sourceLabel, "font_color");
        sourceLabel.setText(config.getStringRes("pmt_source_label_text", R.string.sypi_payments_payment_source));
        ColorStyles.applyFontColor(sourceText, "font_color");

        // Takes the button colours from its own config keys, passing the shared button_color and
        // button_font_color keys as well.
        ColorStyles.applyButtonColors(paymentsButton, "pmt_backtoaccount_button_color", "pmt_backtoaccount_button_text_color", "button_color", "button_font_color");
        paymentsButton.setText(config.getStringRes("pmt_backtoaccount_button_text", R.string
                .sypi_back_to_payments));
    }

    public void populate(ScriptManager host, Gen5Account account, PaymentDetails details, String paymentEmail, String
            paymentConfirmationNumber)
    {
        // Stays empty when there is no account, so the pay-to line shows the "ending in" text with
        // a blank ending.
        String accountLast4 = "";
        if (account != null)
        {
            accountLast4 = account.getAccountEnding();

            // Keeps the last whitespace-separated token, so "Ending 1234" becomes "1234". If the
            // string has no tokens, the original value is kept.
            StringTokenizer st = new StringTokenizer(accountLast4);
            while (st.hasMoreTokens())
                accountLast4 = st.nextToken();
        }

        String payTo = String.format(getContext().getString(R.string.sypi_account_ending_in_x), accountLast4);
        payToText.setText(payTo);

        emailText.setText(paymentEmail);
        confirmationText.setText(paymentConfirmationNumber);

        // The requested date is always the moment populate runs, not a value from details.
        String requestedDate = dateFormat.format(new Date());
        requestedDateText.setText(requestedDate);

        // details must not be null, since its date, account name and amount are read without a
        // check.
        String endDate = dateFormat.format(details.getDate());
        dateText.setText(endDate);

        sourceText.setText(details.getAccountName());

        // Puts a dollar sign in front of the amount text, so "25.00" is shown as "$25.00".
        amountText.setText(String.format("$%s", details.getAmount()));
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The header is announced on every attach, so re-adding the view announces it again.
        announceHeader();
    }

    private void announceHeader()
    {
        String header = PlugInConfig.getInstance().getString("pmt_confirmation_header_label_text");
        thanksText.announceForAccessibility(header);
    }
}
