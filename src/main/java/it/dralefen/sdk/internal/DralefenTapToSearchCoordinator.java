/*
 * Base class for coordinators that turn touches on a camera view into searches. It holds the
 * session and an optional animation-completion listener for its whole life. register and
 * unregister set and clear the target view and coordination listener, and subclasses implement
 * handleTouchEvent.
 */
package it.dralefen.sdk.internal;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSession;

public abstract class DralefenTapToSearchCoordinator {
    protected final DralefenSession session;
    protected final SearchAnimationCompletionListener searchAnimCompletionListener;
    protected DralefenTapToSearchCoordinationListener listener;
    protected View view;
    protected float x;
    protected float y;

    DralefenTapToSearchCoordinator(DralefenSession dralefenSession, @Nullable SearchAnimationCompletionListener searchAnimationCompletionListener) {
        this.session = dralefenSession;
        this.searchAnimCompletionListener = searchAnimationCompletionListener;
    }

    public void register(View v, DralefenTapToSearchCoordinationListener coordinationListener) {
        view = v;
        listener = coordinationListener;
    }

    public void unregister() {
        view = null;
        listener = null;
    }

    /**
     * Depends only on the view, so clearing the view in unregister is what marks the coordinator
     * as unregistered.
     */
    protected boolean isRegistered() {
        return view != null;
    }

    public abstract void handleTouchEvent(MotionEvent event);
}
