/*
 * Adapter over a string array that shows each item in a sypi_dialog_list_item row, cast to
 * CheckedTextView. It reuses recycled rows, and gives each row the id position + 1, so the first
 * row's id is 1.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CheckedStringAdapter extends ArrayAdapter<String> {

    public CheckedStringAdapter(@NonNull Context context, @NonNull String[] resource) {
        super(context, 0, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result = convertView;

        if (null == result) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null parent means the layout parameters of the row's root element
            // are not applied.
            result = inflater.inflate(R.layout.sypi_dialog_list_item, null);
        }

        CheckedTextView optionText = (CheckedTextView)result;
        optionText.setText(getItem(position));
        // The offset keeps row ids starting at 1 rather than 0.
        optionText.setId(position + 1);
        return optionText;
    }

}
