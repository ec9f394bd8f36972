package com.welsavel.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListAdapter for spinner that will display a text uneditable Hint string as first item.
 * <p>
 * This is useful in several cases:
 * <p>
 * - When the spinner is first, nothing should already be selected by default
 * - When you want a value for unselectable Hint like "Select a value for x"
 */
public class HintAdapter extends ArrayAdapter<String> {
    /**
     * Holds the text shown for position 0; it starts empty until a setHintText overload is called.
     */
    private Context context;
    private String hintText = "";

    public HintAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public HintAdapter(Context context, int resource, int textViewResouceId) {
        super(context, resource, textViewResouceId);
        this.context = context;
    }

    public HintAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
    }

    /**
     * The array is copied into an ArrayList because the list from Arrays.asList is fixed-size, and
     * setHintText calls insert(), which would throw UnsupportedOperationException on it.
     */
    public HintAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, new ArrayList<String>(Arrays.asList(objects)));
        this.context = context;
    }

    public HintAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    /**
     * Copied into an ArrayList for the same reason: insert() needs a resizable list.
     */
    public HintAdapter(Context context, int resource, String[] objects) {
        super(context, resource, new ArrayList<String>(Arrays.asList(objects)));
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Position 0 is the hint and can never be chosen from the dropdown; every real item is
     * enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For position 0 the text is cleared and the hint is set instead, so the closed spinner
        // shows the hint in hint styling.
        View view = super.getView(position, convertView, parent);
        // First item is disabled
        if (position == 0) {
            ((TextView) view.findViewById(android.R.id.text1)).setText("");
            ((TextView) view.findViewById(android.R.id.text1)).setHint(hintText);
        }
        return view;
    }

    static class DropDownHolder {
        public TextView text;

        private DropDownHolder() {}
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownHolder viewHolder;

        // The first item is collapsed to zero height so it only serves as the hint.
        if (convertView == null) {
            // Inflate the view for this position
            convertView = super.getDropDownView(position, convertView, parent);

            // Create a new holder for View references
            viewHolder = new DropDownHolder();
            // The cast assumes the dropdown layout's root view is itself a TextView.
            viewHolder.text = (TextView) convertView;

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (DropDownHolder) convertView.getTag();
        }

        // First item is disabled.
        if (position == 0) {
            // A maximum height of 0 hides the hint row in the open dropdown.
            viewHolder.text.setMaxHeight(0);
            viewHolder.text.setText(hintText);
            viewHolder.text.setEnabled(false);
        } else {
            // Every other row resets height, text and enabled state, because a recycled view may
            // last have shown the hidden position 0.
            viewHolder.text.setMaxHeight(9999);
            viewHolder.text.setText(getItem(position));
            viewHolder.text.setEnabled(true);
        }

        return convertView;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(int hintStringId) {
        setHintText(getContext().getString(hintStringId));
    }

    /**
     * The hint becomes item 0, so real items start at position 1. Every call inserts one more
     * entry at index 0.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
        insert(hintText, 0);
    }

}
