/*
 * Payment step 0 screen that reuses PaymentStepView with its own layout and replaces the title
 * with the edit-payment header text from the config.
 */
package com.obrito.plugin;

import android.content.Context;

/**
 * Payment view step 0
 */

public class PaymentStep0View extends PaymentStepView {

    public PaymentStep0View(Context context) {
        super(R.layout.sypi_payment_step0, context);
    }

    @Override
    public void refreshViews() {
        // super runs first so the title set below overwrites any title the base class set.
        super.refreshViews();

        PlugInConfig appConfig = PlugInConfig.getInstance();
        titleText.setText(appConfig.getStringRes("pmt_edit_header_label_text", R.string.sypi_payments_edit));
    }
}
