/*
 * Inserts slashes while a date is typed: when the characters at index 1 and 4 are digits, a '/'
 * goes right after each. For example, typing 1, 2, 0, 1 yields "12/01/".
 */
package com.obrito.plugin;

import android.text.Editable;
import android.text.TextWatcher;

public class DateInputFormatter implements TextWatcher
{
    private boolean formatting = false;

    private int previousLength;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        previousLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Formats only when the text grew, so deleting leaves the slashes alone. The flag stops
        // the afterTextChanged call that s.insert triggers from formatting the text a second time.
        if (!formatting && previousLength < s.length())
        {
            formatting = true;
            insertSlashes(s);
            formatting = false;
        }
    }

    // Inserts a '/' after the digits at positions 1 and 4 while typing
    private void insertSlashes(Editable s)
    {
        for (int i = 0; i < s.length(); ++i)
        {
            if (i == 1 || i == 4)
            {
                int j = i + 1;
                if (j >= s.length() || Character.isDigit(s.charAt(j)))
                {
                    if (Character.isDigit(s.charAt(i)))
                        s.insert(j, "/");
                }
            }
        }
    }
}
