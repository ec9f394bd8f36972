package com.obrito.plugin;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmountInputFilterTest
{
    @Test
    public void anAmountKeepsOnePointAndTwoDecimals()
    {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new AmountInputFilter()});
        for (String typed : new String[]{"1", "2", ".", "3", ".", "4", "5", "a"})
            field.append(typed);
        assertEquals("12.34", field.getText().toString());
    }
}
