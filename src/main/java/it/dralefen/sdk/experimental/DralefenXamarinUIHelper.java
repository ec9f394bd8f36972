package it.dralefen.sdk.experimental;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenActivityMode;
import it.dralefen.sdk.DralefenFragmentCloseDelegate;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.ui.DralefenActivity;
import it.dralefen.sdk.ui.DralefenFragment;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.util.HashMap;

/**
 * Helper for creating the Dralefen UI from Xamarin.
 */
public final class DralefenXamarinUIHelper {

    /**
     * If you are struggling with this method call {@link DralefenActivity#getIntent(Context)} directly instead.
     * @throws DralefenNotOpenedException if the {@link Dralefen} instance is not open
     */
    public static Object createIntentForDralefenActivity(Context context,
                                                      @NonNull  Dralefen dralefen,
                                                      @NonNull  DralefenActivityMode mode,
                                                      @Nullable HashMap<String, Object> options) throws DralefenNotOpenedException {

        // The annotations are not enforced at runtime, so these checks fail fast and name the null
        // argument before anything is built.
        if (context == null) throw new NullPointerException("context is null");
        if (dralefen == null) throw new NullPointerException("dralefen is null");
        if (mode == null) throw new NullPointerException("mode is null");

        // Checked before the intent is built, so a closed instance throws DralefenNotOpenedException
        // and no intent is returned.
        ensureDralefenOpen(dralefen);
        Intent intent = DralefenActivity.getIntent(context);
        // Mode and options travel as intent extras. A null options map is handed to putOptions as
        // is.
        Bundle b = DralefenUIParams.get().putMode(mode).putOptions(options).pack();
        intent.putExtras(b);
        // Returned as Object, so callers have to cast it to Intent.
        return intent;
    }

    /**
     * Create a fragment to show the Dralefen UI.
     * Notes:
     * - You should only use this fragment if you know what you're doing
     * - Presenting the fragment can be tricky
     * @param dralefen The {@link Dralefen} instance you want to use
     * @param mode The {@link DralefenActivityMode} you would like to use
     * @param options Legacy options
     * @param closeDelegate Will be invoked if the user clicks the "Close" button.
     * @param uiDelegate Will be invoked when things interesting happen :)
     * @return The fragment object to use
     * @throws DralefenNotOpenedException if the {@link Dralefen} instance is not open
     */
    public static Object createDralefenFragment(@NonNull  Dralefen dralefen,
                                             @NonNull  DralefenActivityMode mode,
                                             @Nullable HashMap<String, Object> options,
                                             @Nullable DralefenFragmentCloseDelegate closeDelegate,
                                             @Nullable DralefenUIDelegate uiDelegate) throws DralefenNotOpenedException {
        if (dralefen == null) throw new NullPointerException("dralefen is null");
        if (mode == null) throw new NullPointerException("mode is null");

        // Checked first, so a closed instance throws before any fragment is created.
        ensureDralefenOpen(dralefen);

        // The delegates are set on the fragment instance. Only mode and options go into the
        // arguments bundle.
        DralefenFragment fragment = DralefenFragment.newInstance();
        fragment.setDralefenFragmentCloseDelegate(closeDelegate);
        fragment.setUIDelegate(uiDelegate);
        Bundle b = DralefenUIParams.get().putMode(mode).putOptions(options).pack();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Shared by both factory methods, so neither builds UI for an instance that is not open.
     */
    private static void ensureDralefenOpen(@NonNull Dralefen dralefen) throws DralefenNotOpenedException {
        if (!dralefen.isOpen()) throw new DralefenNotOpenedException();
    }
}
