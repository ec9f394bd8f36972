/*
 * Supplies the two tutorial pages to a ViewPager. Each page view is created on demand and added to
 * the container, and the latest instance for each position is remembered so getItemPosition can
 * match it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

public class TutorialPagerAdapter extends PagerAdapter {
    private final View[] pages = new View[2];

    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Context context = container.getContext();
        // Position 0 gets the persistent-login page and any other position gets the opt-out page.
        // getCount keeps positions to 0 and 1, which also bounds the pages array.
        LinearLayout page = position == 0
            ? new PersistentLoginTutorialPage(context)
            : new OptOutTutorialPage(context);

        pages[position] = page;

        container.addView(page, lp);
        return page;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return (View) object == view;
    }

    /**
     * Returns the slot holding this exact view, or POSITION_UNCHANGED otherwise. Neither result is
     * POSITION_NONE, so no page is dropped when the data set changes.
     */
    public int getItemPosition(Object object) {
        for (int i = 0; i < 2; i++) {
            if (pages[i] == object) {
                return i;
            }
        }

        return PagerAdapter.POSITION_UNCHANGED;
    }

    public int getCount() {
        return 2;
    }
}
