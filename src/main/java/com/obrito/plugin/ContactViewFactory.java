/*
 * Supplies a new contact view on every request, shown with a toolbar.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

public class ContactViewFactory implements ScreenFactory<View> {

	@Override
	public View createView(Context c) {
		return new ContactUsView(c);
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}
}
