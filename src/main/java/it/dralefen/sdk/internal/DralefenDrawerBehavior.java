package it.dralefen.sdk.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The drawer's bottom-sheet behaviour. Besides the state changes and slides, its callback hears
 * when the user's own drag hid the drawer.
 */
class DralefenDrawerBehavior<V extends View> extends BottomSheetBehavior<V> {

    private BehaviorCallback behaviorCallback;
    private boolean dragged;

    DralefenDrawerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == STATE_DRAGGING) {
                    dragged = true;
                }
                if (behaviorCallback != null) {
                    behaviorCallback.onStateChanged(bottomSheet, newState);
                    if (newState == STATE_HIDDEN && dragged) {
                        behaviorCallback.onSwipeToDismiss();
                    }
                }
                // A drag ends when the sheet settles in a state.
                if (newState != STATE_DRAGGING && newState != STATE_SETTLING) {
                    dragged = false;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (behaviorCallback != null) {
                    behaviorCallback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
    }

    void setBehaviorCallback(BehaviorCallback behaviorCallback) {
        this.behaviorCallback = behaviorCallback;
    }

    abstract static class BehaviorCallback extends BottomSheetCallback {
        abstract void onSwipeToDismiss();
    }
}
