/*
 * Supplies a spinner with state names headed by a "State" placeholder at index 0. setStates
 * rebuilds the list under a lock. getView and getDropDownView inflate their own row layouts and
 * share bindView, which gives the placeholder the theme's hint color, or light gray if none was
 * loaded, and gives the other rows the styled font color. loadHintColor has to be called to pick
 * up the theme hint color; until then the placeholder is gray.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StateSpinnerAdapter extends BaseAdapter {

    private final List<String> states = new ArrayList<>();
    /**
     * Placeholder color used when loadHintColor found no hint color.
     */
    private final int defaultTextColor = Color.LTGRAY;
    private ColorStateList hintColor = null;
    private LayoutInflater inflater;

    public StateSpinnerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void loadHintColor(Context context) {
        // Cleared first, so a failed lookup leaves the gray fallback rather than an older color;
        // any error is swallowed.
        hintColor = null;
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            if (theme != null && theme.resolveAttribute(android.R.attr.textColorHint, typedValue, true)) {
                Resources resources = context.getResources();
                // The theme-aware overload exists from API 23; older versions use the deprecated
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hintColor = resources.getColorStateList(typedValue.resourceId, theme);
                } else {
                    //noinspection deprecation
                    hintColor = resources.getColorStateList(typedValue.resourceId);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    public void setStates(List<String> list) {
        synchronized (states) {
            states.clear();
            // The placeholder is always index 0, so real states start at 1; a list of two states
            // gives a count of 3.
            states.add("State");
            states.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        synchronized (states) {
            return states.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return getState(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getState(int i) {
        synchronized (states) {
            // Out-of-range positions return null instead of throwing.
            return i >= 0 && i < states.size() ? states.get(i) : null;
        }
    }

    public int indexOfState(String state) {
        // A null or empty name returns -1. The match ignores case, so "state" finds the
        // placeholder at index 0.
        if (TextUtils.isEmpty(state)) {
            return -1;
        }
        synchronized (states) {
            int count = states.size();
            for (int i = 0; i < count; i++) {
                if (state.compareToIgnoreCase(states.get(i)) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void bindView(int position, View view) {
        String state = getState(position);

        TextView textView = (TextView) view;

        // The color is set on every bind because a view recycled from another position keeps its
        // previous text color.
        if (position == 0) {
            if (hintColor != null) {
                textView.setTextColor(hintColor);
            } else {
                textView.setTextColor(defaultTextColor);
            }
        } else {
            ColorStyles.applyFontColor(textView);
        }
        textView.setText(state);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the given view when there is one. The displayed row and the dropdown row use
        // different layouts, and bindView casts both to TextView.
        if (view == null) {
            view = inflater.inflate(R.layout.sypi_item_state_displayed, viewGroup, false);
        }
        bindView(i, view);
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.sypi_item_state_dropdown, viewGroup, false);
        }
        bindView(i, view);
        return view;
    }
}
