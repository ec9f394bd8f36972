// Stand-in for the Xamarin.Forms renderer base ButtonRenderer: on a device the C# host's Xamarin.Forms
// library supplies it. It gives only the constructors and the layout hook the app's renderers use.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ButtonRenderer extends ViewGroup
{
    public ButtonRenderer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ButtonRenderer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ButtonRenderer(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }
}
