package it.dralefen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.ImageSearchRun;
import it.dralefen.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lens screen started before the SDK is opened: no lens is configured yet, so it shows the
 * UI-mode error, whose button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DralefenActivityTest {

    @Test
    public void beforeTheSdkIsOpenedTheLensScreenShowsTheUiModeError() throws Exception {
        ImageSearchRun.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Dralefen.getInstance(context).isOpen());

        DralefenActivity activity = Robolectric.buildActivity(DralefenActivity.class, DralefenActivity.getIntent(context))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup okButton = activity.findViewById(R.id.dralefenUiModeError_viewGroup_okButton);
        assertTrue(okButton.isShown());
        TextView message = (TextView) ((ViewGroup) okButton.getParent()).getChildAt(0);
        assertEquals(context.getString(R.string.dralefen_label_uiModeError), message.getText().toString());

        okButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
