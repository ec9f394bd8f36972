package it.dralefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DralefenLayoutsTest
{
    @Test
    public void everyImageSearchLayoutInflates() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // the views that read the shared theme while built find it once the SDK instance exists
        Dralefen.getInstance(context);
        int layouts = 0;
        for (Field field : R.layout.class.getFields())
        {
            String name = field.getName();
            if (!name.contains("dralefen") && !name.equals("activity_image_preview") && !name.equals("fragment_ui_mode_error"))
                continue;
            layouts++;
            // a parent to attach to, for the layouts whose root is <merge>
            FrameLayout parent = new FrameLayout(context);
            LayoutInflater.from(context).inflate(field.getInt(null), parent, true);
            assertTrue(name, parent.getChildCount() > 0);
        }
        // the 46 layouts that the code names, and the empty state that two of them include
        assertEquals(47, layouts);
    }
}
