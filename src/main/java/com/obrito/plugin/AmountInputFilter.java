package com.obrito.plugin;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a field hold only a dollar amount: digits with at most one decimal point and at most two
 * digits after it. An edit that would break this is dropped.
 */
public class AmountInputFilter implements InputFilter
{
    private static final Pattern AMOUNT = Pattern.compile("\\d*(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // The text the edit would leave, e.g. "12.3" typing "4" at the end gives "12.34".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit, "" drops it.
        return AMOUNT.matcher(result).matches() ? null : "";
    }
}
