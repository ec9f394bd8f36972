package com.obrito.plugin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical list that does not scroll itself: one child view per adapter item, all built at once
 * and built again when the adapter's data changes. For short lists inside a scrolling screen.
 */
public class FlatListView extends LinearLayout
{
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            refreshViews();
        }

        @Override
        public void onInvalidated()
        {
            refreshViews();
        }
    };

    public FlatListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter)
    {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        refreshViews();
    }

    private void refreshViews()
    {
        removeAllViews();
        for (int i = 0, count = adapter.getCount(); i < count; i++)
            addView(adapter.getView(i, null, this),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
