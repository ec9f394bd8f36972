/*
 * Creates a fresh login settings view on each call and asks for a toolbar.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

public class LoginSettingsViewFactory implements ScreenFactory<View> {
	@Override
	public View createView(Context c) {
		return new LoginSettingsView(c);
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}
}
