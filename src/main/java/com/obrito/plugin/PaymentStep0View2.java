/*
 * Payment step view that only supplies the sypi_payment_step0 layout to PaymentStepView.
 */
package com.obrito.plugin;

import android.content.Context;

public final class PaymentStep0View2 extends PaymentStepView
{
    public PaymentStep0View2(Context context)
    {
        super(R.layout.sypi_payment_step0, context);
    }
}
