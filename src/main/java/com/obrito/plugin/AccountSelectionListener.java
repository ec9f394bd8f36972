/*
 * Handles login callbacks to settle which card account the session uses. With more than one dual
 * card it ends the progress display and opens the login flow so the user can choose; that choice
 * comes back through onAccountSelected. With a single card it applies that card at once. Both
 * paths then finish login with the stored flow step.
 */
package com.obrito.plugin;

import com.obrito.plugin.model.Gen5Account;

public class AccountSelectionListener implements LoginManager.LoginListener {

	private ScriptManager app;
	private LoginManager accountPicker;
	private BaseFlowStep presenter;

	public AccountSelectionListener(ScriptManager app) {
		this.app = app;
		accountPicker = app.getLoginManager();
	}

	@Override
	public void onAccountsAvailable(AccountManager2 account, BaseFlowStep presenter) {
		// Kept because onAccountSelected arrives later and needs this same step to finish login.
		this.presenter = presenter;
		AccountSession session = account.getSession();
		if (session.getDualCards().size() > 1) {
			PlugInScreen.getCurrent().endProgress();
			accountPicker.getNavigator().showLoginFlow(this);
		} else {
			applyAccount(session.getDualCards().get(0));
			accountPicker.finishLogin(this.presenter);
		}
	}

	@Override
	public void onAccountSelected(int action, String token, AccountSession.DualCard card) {
		applyAccount(card);
		accountPicker.finishLogin(this.presenter);
	}

	@Override
	public void onProceed() {
		app.logOut();
	}

	void applyAccount(AccountSession.DualCard manualChoice) {
		Gen5Account out = new Gen5Account();
		out.setAccountID(manualChoice.getAccountId());
		out.setAccountEnding(manualChoice.getLast4());
		out.setAccountAmounts(Gen5Account.Amounts.parseAmounts(manualChoice.getAccountAmounts()));
		AccountSession session = app.getAuthManager().getSession();
		session.setSelectedAccount(out);
		session.setAccountId(manualChoice.getAccountId());
	}
}
