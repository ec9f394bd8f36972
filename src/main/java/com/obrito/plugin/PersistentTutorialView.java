/*
 * Builds a tutorial pager from an inflated layout and keeps its page indicator in step with the
 * selected page. All wiring happens in the constructor. Attaching the view to a window records the
 * tutorial as seen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obrito.plugin.widget.CircleIndicator;
import com.obrito.plugin.widget.PagerContainer;

public class PersistentTutorialView extends LinearLayout {

    private PagerContainer        pagerContainer;
    private ViewPager             viewPager;
    private TutorialPagerAdapter  adapter;
    private CircleIndicator       pageIndicator;

    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Fires whenever a page becomes selected, so the indicator follows both swipes and
            // programmatic page changes.
            pageIndicator.setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    public PersistentTutorialView(Context context) {
        super(context);
        setupViews();
    }


    private void setupViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true adds the layout's children to this view, which is why
        // the findViewById calls below can find them.
        li.inflate(R.layout.sypi_persistent_tutorial, this, true);

        pagerContainer = findViewById(R.id.pagerContainer);
        pageIndicator  = findViewById(R.id.pageIndicator);

        adapter = new TutorialPagerAdapter();
        viewPager = pagerContainer.getViewPager();
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive off screen.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setPageMargin(0);

        // The dot count is fixed at 2 rather than read from the adapter, so if the adapter's page
        // count differs, the dots and the pages disagree.
        pageIndicator.setCount(2);
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs on every attach, so removing and re-adding the view sets the flag again.
        super.onAttachedToWindow();
        // Mark the tutorial as seen once it is shown
        LoginPreferences.setTutorialSeen(true);
    }
}
