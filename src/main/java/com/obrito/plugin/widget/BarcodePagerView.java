package com.obrito.plugin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Barcodes of the digital card, one a page: the card's own, then the rewards number's when there
 * is one. Wrapping its content, it is one barcode high.
 */
public class BarcodePagerView extends ViewPager
{
    /** Value and type of each page's barcode. */
    private final List<String[]> barcodes = new ArrayList<>();
    private final int barcodeHeight;

    public BarcodePagerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        barcodeHeight = Math.round(96 * getResources().getDisplayMetrics().density);
        setAdapter(new BarcodeAdapter());
    }

    public void reset()
    {
        barcodes.clear();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the card's barcode, and a second page with the rewards number's barcode when
     * rewardsValue is not empty.
     */
    public void showBarcode(String value, String type, String rewardsValue, String rewardsType)
    {
        barcodes.clear();
        barcodes.add(new String[]{value, type});
        if (!TextUtils.isEmpty(rewardsValue))
            barcodes.add(new String[]{rewardsValue, rewardsType});
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A view pager does not measure its pages for its own height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(barcodes.isEmpty() ? 0 : barcodeHeight,
                    MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class BarcodeAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return barcodes.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            BarcodeImageView page = new BarcodeImageView(getContext(), null);
            String[] barcode = barcodes.get(position);
            page.setBarcode(barcode[0], barcode[1]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // The pages are built again whenever the barcodes change.
            return POSITION_NONE;
        }
    }
}
