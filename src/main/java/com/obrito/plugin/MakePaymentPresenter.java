/*
 * Screen for making a new payment. createView attaches a fresh PaymentStep0View2, detaches the
 * previous view and shows the current payment selection. It then starts the inherited
 * sendPaymentRequest, so every new view triggers a load. Next builds a make-payment request from
 * the same PaymentDetails and hands it to the inherited submitRequest.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Payment step screen for making a new payment.
 */
public final class MakePaymentPresenter extends BasePaymentPresenter {

    /**
     * Starts from an empty PaymentDetails, for entry from the payment list.
     */
    public MakePaymentPresenter(ScriptManager plugIn) {
        super(plugIn, new PaymentDetails());
    }

    public MakePaymentPresenter(ScriptManager plugIn, @NonNull PaymentDetails payment) {
        super(plugIn, payment);
    }

    @Override
    public View createView(Context context) {
        PaymentStepView view = new PaymentStep0View2(context);

        PaymentStepView curView = pageRef.get();
        if (curView != null)
            curView.setListener(null);
        pageRef = new WeakReference<>(view);

        view.setListener(this);
        view.refreshViews();

        Analytics2.track("Payments", getScreenName());

        // The selection is shown before the load request starts, so the view displays the current
        // payment while the load is running.
        view.setPaymentSelection(payment);
		sendPaymentRequest();

        return view;
    }

    @Override
    public void onNextClick() {
        SypiRequest request = paymentService.createMakePaymentRequest(1, payment);
        submitRequest(request);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "Make a Payment";
    }
}
