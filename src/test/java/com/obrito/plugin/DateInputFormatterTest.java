package com.obrito.plugin;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateInputFormatterTest
{
    @Test
    public void typingDigitsAddsTheSlashesOfADate()
    {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new DateInputFormatter());
        for (char c : "12311999".toCharArray())
            field.append(String.valueOf(c));
        assertEquals("12/31/1999", field.getText().toString());

        // deleting the slash that typing added is not undone
        field.setText("");
        for (char c : "1231".toCharArray())
            field.append(String.valueOf(c));
        field.getText().delete(5, 6);
        assertEquals("12/31", field.getText().toString());
    }
}
