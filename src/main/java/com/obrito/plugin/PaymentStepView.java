/*
 * Payment form step that inflates a caller-supplied layout containing the sypi_payment_step0
 * views. It forwards clicks on the amount, date and source rows and on the next and cancel buttons
 * to a Listener. refreshViews applies config colors and texts, and clears the values.
 * setPaymentSelection, setAmountText and setDate then fill them in. Dates are shown in the
 * device's short date format and parsed back with the same format. The Listener decides whether
 * this is the submit step and hears when the view is attached, so setListener should come before
 * refreshViews and attachment.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.text.DateFormat;
import java.util.Date;

public class PaymentStepView extends LinearLayout {

    protected View amountLayout;
    protected TextView amountValue;
    protected TextView agreementText;

    protected View dateLayout;
    protected TextView dateLabel;
    protected TextView dateValue;

    protected View sourceLayout;
    protected TextView sourceValue;
    protected TextView sourceLabel;

    protected AppCompatButton nextButton;
    protected View buttonSpacer;

    protected TextView titleText;
    protected TextView amountLabel;
    protected AppCompatButton cancelButton;
    protected DateFormat dateFormat;

    protected Listener listener;



    public interface Listener {
        boolean isSubmitStep();
        void onAttached();
        void onCancel();
        void onAmountClick();
        void onDateClick();
        void onSourceClick();
        void onNextClick();
    }

    /**
     * The layout must contain every id that initViews looks up. initViews is called from this
     * constructor, so a subclass override runs before the subclass's own field initializers.
     */
    public PaymentStepView(int layoutId, Context context) {
        super(context);
        initViews(layoutId, context);
    }


    protected void initViews(int layoutId, Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutId, this, true);

        titleText = (TextView)findViewById(R.id.sypi_payment_step0_text_make_payment);
        amountLayout = findViewById(R.id.sypi_payment_step0_layout_amount);
        amountLabel = (TextView)findViewById(R.id.sypi_payment_step0_text_amount_label);
        amountValue = (TextView)findViewById(R.id.sypi_payment_step0_text_amount);

        dateLayout = findViewById(R.id.sypi_payment_step0_layout_date);
        dateLabel = (TextView)findViewById(R.id.sypi_payment_step0_text_date_label);
        dateValue = (TextView)findViewById(R.id.sypi_payment_step0_text_date);

        sourceLayout = findViewById(R.id.sypi_payment_step0_layout_source);
        sourceLabel = (TextView)findViewById(R.id.sypi_payment_step0_text_source_label);
        sourceValue = (TextView)findViewById(R.id.sypi_payment_step0_text_source);

        agreementText = (TextView)findViewById(R.id.sypi_payment_step0_text_agreement);
        cancelButton = (AppCompatButton)findViewById(R.id.sypi_payment_step0_button_cancel);
        nextButton = (AppCompatButton)findViewById(R.id.sypi_payment_step0_button_next);
        buttonSpacer = findViewById(R.id.sypi_payment_step0_space_buttons);

        // Using the same format in setDate and getDate means a date shown by setDate parses back
        // in getDate.
        dateFormat = android.text.format.DateFormat.getDateFormat(getContext());

        bindClicks();
    }

    /**
     * Each handler reads listener at click time, so setListener may come later. Clicks before that
     * do nothing.
     */
    protected void bindClicks() {
        nextButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onNextClick();
                    }
                }
            }
        );

        cancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
            }
        );

        dateLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onDateClick();
                    }
                }
            }
        );

        amountLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onAmountClick();
                    }
                }
            }
        );

        sourceLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onSourceClick();
                    }
                }
            }
        );
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Re-applies config colors and texts and empties all three values. The next button stays
     * disabled until setNextButtonEnabled(true) is called.
     */
    public void refreshViews() {
        PlugInConfig config = PlugInConfig.getInstance();

        ColorStyles.applyBackgroundColor(titleText, "background_color_subnav");
        titleText.setText(config.getStringRes("pmt_makepayment_header_label_text", R.string.sypi_payments_make_payment));
        ColorStyles.applyFontColor(titleText, "font_color_subnav");

        ColorStyles.applyFontColor(amountLabel, "font_color");
        amountLabel.setText(config.getStringRes("pmt_amnt_label_text", R.string.sypi_payments_payment_amount));
        agreementText.setText(config.getString("pmt_bankauth_label_text"));

        ColorStyles.applyFontColor(amountValue, "font_color");

        ColorStyles.applyFontColor(dateLabel, "font_color");
        dateLabel.setText(config.getStringRes("pmt_date_label_text", R.string.sypi_payments_payment_date));
        ColorStyles.applyFontColor(dateValue, "font_color");

        ColorStyles.applyFontColor(sourceLabel, "font_color");
        sourceLabel.setText(config.getStringRes("pmt_source_label_text", R.string.sypi_payments_payment_source));
        ColorStyles.applyFontColor(sourceValue, "font_color");

        ColorStyles.applySecondaryButtonColors(cancelButton, "pmt_cancel_button_color", "pmt_cancel_button_text_color");
        ColorStyles.applyButtonColors(nextButton, "pmt_next_button_color", "pmt_next_button_text_color");
        cancelButton.setText(config.getStringRes("pmt_cancel_button_text", R.string.sypi_cancel));

        // Without a listener, the view is treated as a normal next step.
        if (null != listener && listener.isSubmitStep()) {
            // The submit step shows the bank authorization text and removes the spacer between the
            // buttons.
            agreementText.setVisibility(View.VISIBLE);
            buttonSpacer.setVisibility(View.GONE);
            nextButton.setText(config.getStringRes("pmt_submit_button_text", R.string.sypi_submit));
        } else {
            agreementText.setVisibility(View.GONE);
            buttonSpacer.setVisibility(View.VISIBLE);
            nextButton.setText(config.getStringRes("pmt_next_button_text", R.string.sypi_next));
        }

        nextButton.setEnabled(false);

        amountValue.setText("");
        sourceValue.setText("");
        dateValue.setText("");
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (null != listener) {
            // This fires on every attach to a window, which can happen more than once.
            listener.onAttached();
        }
    }

    public void setAmountText(String amount) {
        // An empty or null amount keeps the previous text. For example, "25.00" shows as "$25.00".
        if(!TextUtils.isEmpty(amount)){
            amountValue.setText(String.format("$%s", amount));
        }

    }

    /**
     * The text is returned as displayed, including the "$" prefix or the "Select amount"
     * placeholder.
     */
    public String getAmountText() {
        return amountValue.getText().toString();
    }

    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setDate(Date date) {
        if (null == date) {
            dateValue.setText("");
        } else {
            try {
                dateValue.setText(dateFormat.format(date));
            }
            catch (Throwable t) {
                // A formatting failure is logged and the earlier date text is left in place.
                Logger2.logException(t);
            }
        }
    }

    public Date getDate() {
        Date result = null;
        try {
            // Empty or unparsable text, as left by refreshViews, throws here. The exception is
            // logged and null is returned.
            result = dateFormat.parse(dateValue.getText().toString());
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return result;
    }

    /**
     * A null selection shows the placeholders and leaves the date unchanged. A non-null one also
     * sets the date, and a null date clears it.
     */
    public void setPaymentSelection(PaymentDetails paymentData) {
        if (null == paymentData) {
            amountValue.setText("Select amount");
            sourceValue.setText("Add new");
        } else {
            if(TextUtils.isEmpty(paymentData.getAccountName())){
                sourceValue.setText("Add new");
            }else{
                sourceValue.setText(paymentData.getAccountName());
            }

            if(TextUtils.isEmpty(paymentData.getAmount())){
                amountValue.setText("Select amount");
            }else{
                setAmountText(paymentData.getAmount());
            }
            setDate(paymentData.getDate());
        }

    }

}
