package it.dralefen.sdk.internal;

import android.view.View;

/**
 * Hears the drawer's back and dismiss buttons, taps on its scrim and a swipe that hides it.
 */
interface DralefenDrawerEventListener {
    void onBackClick(View view);

    void onDismissClick(View view);

    void onScrimClick(View view);

    void onSwipeToDismiss();
}
