// Stand-in for the display surface that a device gives a SurfaceView (Robolectric, the Android host here,
// gives its SurfaceViews a holder without one, so a camera preview on them never starts): a Robolectric
// shadow of SurfaceView whose holder has a surface, as a device's has once the view is on screen. What
// is drawn on it goes nowhere. Registered in src/test/resources/robolectric.properties.
package standin;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView
{
    private final Surface surface = new Surface();

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder()
    {
        @Override
        public Surface getSurface()
        {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder()
    {
        return holder;
    }
}
