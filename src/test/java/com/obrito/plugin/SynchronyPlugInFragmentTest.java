package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welsavel.sdk.SdkRun;

@RunWith(RobolectricTestRunner.class)
public class SynchronyPlugInFragmentTest
{
    @Test
    public void thePlugInsScreenComesUpInTheHostsActivity() throws Exception
    {
        String host = SdkRun.servers().apiHostName().replace("https://", "");
        SynchronyPlugIn.start(RuntimeEnvironment.getApplication(), SdkRun.CLIENT_ID, SdkRun.CLIENT_NAME,
                SdkRun.CLIENT_KEY, host, "");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SynchronyPlugInFragment fragment = new SynchronyPlugInFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View root = fragment.getView();
        assertNotNull(root);
        assertSame(fragment, SynchronyPlugInFragment.getActiveInstance());
        // Before any server answers, the progress overlay covers the plug-in's content.
        assertEquals(View.VISIBLE, root.findViewById(R.id.sypi_fragment_progress).getVisibility());
    }
}
