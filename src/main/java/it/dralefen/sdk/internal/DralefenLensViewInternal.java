/*
 * Adds a way to replace the search-animation completion listener on a DralefenLensView: the new
 * listener, which may be null, is stored in the inherited field and then the inherited
 * resetTouchHandler is called. The constructors only forward to the matching superclass
 * constructors.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenLensView;

public class DralefenLensViewInternal extends DralefenLensView {

    public DralefenLensViewInternal(Context context) {
        super(context);
    }

    public DralefenLensViewInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DralefenLensViewInternal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DralefenLensViewInternal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateSearchAnimCompletionListener(@Nullable SearchAnimationCompletionListener searchAnimCompletionListener) {
        this.searchAnimCompletionListener = searchAnimCompletionListener;

        // Called after the assignment so the reset sees the new listener.
        resetTouchHandler();
    }
}
