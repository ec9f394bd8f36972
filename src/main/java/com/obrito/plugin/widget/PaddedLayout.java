package com.obrito.plugin.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scrolling base of the apply landing screens, which set its padding and whether it fills the
 * viewport.
 */
public class PaddedLayout extends ScrollView
{
    public PaddedLayout(Context context)
    {
        super(context);
    }
}
