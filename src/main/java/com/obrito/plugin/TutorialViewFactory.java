/*
 * Logs a tutorial analytics event each time it builds the persistent login tutorial view, which is
 * shown without a toolbar.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

public class TutorialViewFactory implements ScreenFactory<View> {

	@Override
	public View createView(Context context) {
		Analytics2.track("App Tutorial", "Persistent Login 1");
		return new PersistentTutorialView(context);
	}

	@Override
	public boolean hasToolbar() {
		return false;
	}
}
