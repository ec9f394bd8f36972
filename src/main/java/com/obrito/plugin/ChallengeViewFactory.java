/*
 * Builds the account selection screen from the session's dual cards and passes the view's outcome
 * to the login listener: a pick goes to onAccountSelected and a cancel goes to onProceed.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

public class ChallengeViewFactory implements ScreenFactory<View> {

	private final ScriptManager app;
	private LoginManager.LoginListener listener;

	ChallengeViewFactory(ScriptManager app, LoginManager.LoginListener listener) {
		this.app = app;
		this.listener = listener;
	}

	@Override
	public View createView(Context c) {
		AccountSelectView out = new AccountSelectView(c);
		out.applyTheme(app);
		// The view gets this factory, not the listener, so its events pass through the forward
		// methods.
		out.setSelectionListener(this);
		out.setAccounts(app.getAuthManager().getSession().getDualCards());
		return out;
	}

	public void forwardResult(int action, String token, AccountSession.DualCard card) {
		listener.onAccountSelected(action, token, card);
	}

	public void forwardCancel() {
		listener.onProceed();
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}
}
