package com.obrito.plugin;

import android.content.Context;
import android.view.View;

/**
 * Creates the View of a screen and tells whether the screen has a toolbar.
 */
public interface ScreenFactory<T extends View> {
    /**
     * Supplies the title of a screen.
     */
    interface TitleSource {
        /**
         * @return the title of the screen
         */
        String getTitle();
    }

    /**
     * Creates a new instance of the screen's view.
     *
     * @param context the context to create the view in
     * @return the view
     */
    T createView(Context context);

    /**
     * @return whether or not the screen shows a toolbar
     */
    boolean hasToolbar();
}
