// Stand-in for the Xamarin.Forms renderer base TabbedPageRenderer: on a device the C# host's Xamarin.Forms
// library supplies it. It gives only the constructors and the layout hook the app's renderers use.
package crc64720bb2db43a66fe9;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class TabbedPageRenderer extends ViewGroup
{
    public TabbedPageRenderer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TabbedPageRenderer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TabbedPageRenderer(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }
}
