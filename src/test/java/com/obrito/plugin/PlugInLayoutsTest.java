package com.obrito.plugin;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlugInLayoutsTest
{
    @Test
    public void everyPlugInLayoutInflatesWithThePlugInTheme() throws Exception
    {
        // Some views read the plug-in's config while they are built, as they do once it is loaded.
        ScriptManager.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        SharedPrefsHelper.saveString("SynchronyPlugIn.ConfigPrefKey", "{\"button_color\":\"#5D7F50\"}");
        PlugInConfig.loadFromDisk();
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.sypi_BaseTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        int count = 0;
        for (Field field : R.layout.class.getFields())
        {
            String name = field.getName();
            if (!name.startsWith("sypi_"))
                continue;
            try
            {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            }
            catch (RuntimeException e)
            {
                throw new AssertionError(name + " does not inflate", e);
            }
            count++;
        }
        assertTrue(count >= 82);
    }
}
