package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Holds a view pager that fills it, so that a layout can place the pager.
 */
public class PagerContainer extends FrameLayout
{
    private final ViewPager viewPager;

    public PagerContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }
}
