/*
 * Edits an existing scheduled payment. createView attaches a fresh view and immediately starts a
 * load request; handleEditResponse runs on the SDK executor and maps failure statuses to
 * navigation. On success it parses the payment options, reselects the card source and bank account
 * id, and then calls the inherited handleBankAccountsResponse. applyBankAccounts is this class's
 * override that parses the accounts and resolves the stored id. onNextClick sends the edit
 * request, and a success stores the scheduled payment and replaces the flow with the confirmation
 * presenter. The submitting flag, pageRef, paymentOptions and payment are shared with
 * BasePaymentPresenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

public final class EditPaymentPresenter extends BasePaymentPresenter {

	public EditPaymentPresenter(@NonNull ScriptManager ac, @NonNull PaymentDetails payment) {
		super(ac, payment);
	}

	@Override
	public View createView(Context context) {
		PaymentStep0View v = new PaymentStep0View(context);

		PaymentStepView curView = pageRef.get();
		if (curView != null)
			curView.setListener(null);
		// Detaching the old view leaves the new view as the only one reporting to this presenter.
		pageRef = new WeakReference<PaymentStepView>(v);

		v.setListener(this);
		v.refreshViews();

		Analytics2.track("Payments", getScreenName());
		// A load request starts each time the view is created, so returning to the screen reloads
		// the payment.
		sendPaymentRequest();

		return v;
	}

	@Override
	protected void sendPaymentRequest() {
		// compareAndSet lets only one load run at a time; a call made while a load is in flight
		// returns at once.
		if (!submitting.compareAndSet(false, true))
			return;

		final SypiRequest request = paymentService.createLoadPaymentRequest(payment);

		// async
		host.getView().beginProgress();
		WelsavelSdk.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handleEditResponse(request);
				} finally {
					// Clearing the flag in finally allows a new load even when handleEditResponse
					// throws.
					submitting.set(false);
				}
			}
		});
	}

	protected void handleEditResponse(final SypiRequest request) {
		AmountOption selected = null;
		JsonObject json = null;
		try {
			json = request.fetchResponse(); // <--- network call
		} catch (Throwable e) {
			Logger2.logException(e);
		}

		// handle result
		if (json == null) {
			// A missing response shows no dialog; the presenter is notified and progress ends.
			notifyPresenter();
			host.getView().endProgress();
			return;
		}

		Logger2.logDebug("edit_payment (0)", json.toString());

		final boolean success = JsonTool.getBoolean(json, "success", false);

		if (!success) {
			// check for system error, logout, etc..
			ErrorDialogs.showError(json);

			// extract the 'error_status'
			String errorStatus = JsonTool.getStringOrEmpty(json, "error_status");
			// Known statuses map to codes 1 to 5. For example, "zero_balance" becomes 2 and goes
			// back one screen, "no_bank" becomes 5 and opens add-bank, and any other status stays
			// -1 and only notifies the presenter.
			int reason = -1;
			switch (errorStatus) {
				case "payments_unavailable":
					reason = 1;
					break;
				case "zero_balance":
					reason = 2;
					break;
				case "credit_balance":
					reason = 3;
					break;
				case "payment_already_scheduled":
					reason = 4;
					break;
				case "no_bank":
					reason = 5;
					break;
			}

			switch (reason) {
				case 1:
				case 2:
				case 3:
				case 4:
					host.getView().endProgress();
					new NavigationOperations.Builder().addBack(FlowType.PAYMENT).execute(host);
					break;
				case 5:
					host.getView().endProgress();
					openAddBankAccount();
					break;
				default:
					// anything else. We do not know what to do
					notifyPresenter();
					host.getView().endProgress();
					break;
			}

			return;
		}

		// repopulate the payment options
		if (!parseOptions(json))
			throw new IllegalStateException("parsing payment options failed");

		// re-select the default payment option (the last one with no card id)
		for (AmountOption option : paymentOptions) {
			if (TextUtils.isEmpty(option.getCardId())) {
				selected = option;
			}
		}
		if (selected != null)
			payment.setCardSource(selected);

		// The account id saved here is what applyBankAccounts later resolves to a BankAccount.
		String bid = JsonTool.getStringOrEmpty(json, "bank_accountID");
		if (!TextUtils.isEmpty(bid))
			payment.setAccountId(bid);

		handleBankAccountsResponse(paymentService.getBankAccountsRequest());

		notifyPresenter();
		host.getView().endProgress();
	}

	@Override
	protected void applyBankAccounts(JsonObject accounts) {
		// success; set the bank account options to the thing
		if (!paymentService.parseBankAccounts(accounts))
			throw new IllegalStateException("Unable to parse bank accounts");

		String accountId = payment.getAccountId();
		// With no stored id, the payment takes its default account from paymentService.
		if (TextUtils.isEmpty(accountId)) {
			// use default because we have nothing specific to select
			payment.selectDefaultAccount(paymentService);
			return;
		}

		// resolve the 'bank account id' to its corresponding account
		BankAccount selected = null;
		// The first account whose bank id matches, ignoring case, wins; if none matches, the
		// payment's account is left unchanged.
		for (BankAccount ba : paymentService.getBankAccounts()) {
			if (accountId.equalsIgnoreCase(ba.getBankId())) {
				selected = ba;
				break;
			}
		}

		if (selected != null)
			payment.setAccount(selected);
	}

	@Override
	public void onNextClick() {
		final SypiRequest request = paymentService.createEditPaymentRequest(1, payment);

		Analytics2.track("Payments", getScreenName(), "Schedule Payment");

		// async call
		host.getView().beginProgress();
		WelsavelSdk.execute(new Runnable() {
			@Override
			public void run() {
				handleScheduleResponse(request);
			}
		});
	}

	private void handleScheduleResponse(final SypiRequest request) {
		JsonObject json = null;
		try {
			json = request.fetchResponse(); // network
		} catch (Throwable e) {
			Logger2.logException(e);
		}

		final boolean success = JsonTool.getBoolean(json, "success", false);
		if (!success) {
			// On failure the error dialog is shown and progress ends; the user stays on this
			// screen.
			ErrorDialogs.showError(json);
			host.getView().endProgress();
			return;
		}

		// save the response for the confirmation screen
		paymentService.storeScheduledPayment(json);

		// proceed to confirmation screen
		PaymentOptionsPresenter p = new PaymentOptionsPresenter(host, payment);

		NavigationOperations.Builder builder = new NavigationOperations.Builder();
		// Popping to the root before adding the confirmation screen leaves the back stack as root
		// plus confirmation.
		builder.addPopToRoot(FlowType.PAYMENT)
				.addToViewControl(FlowType.PAYMENT, p)
				.execute(host);

		host.getView().endProgress();
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}

	@Override
	protected String getScreenName() {
		return "Edit Payment";
	}
}
