/*
 * Opens the Dralefen screen either as a new activity or as a fragment placed into a container of
 * the host activity. Each launcher is set up through chained setters, and its launch method then
 * checks that the Dralefen instance is open and fills in option defaults. It packs mode and
 * options into one bundle through DralefenUIParams, then starts the activity or commits the
 * fragment. The deprecated static methods follow the same route without a builder, passing either
 * a mode or lens ids but never options. Some of them return silently when Dralefen is closed,
 * while others throw.
 */
package it.dralefen.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.dralefen.sdk.exception.DralefenException;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.ui.DralefenActivity;
import it.dralefen.sdk.ui.DralefenFragment;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Entry points that show the Dralefen screen as an activity or a fragment. Every path checks that the
 * Dralefen instance is open before it builds anything.
 */
public final class DralefenUI {

    /**
     * Throws instead of returning, so no intent or fragment is built for a Dralefen that is not open.
     */
    private static void assertOpen(Dralefen dralefen) throws DralefenNotOpenedException {
        if (dralefen.isOpen() == false)
            throw new DralefenNotOpenedException();
    }

    /**
     * Builder for the activity route: the Dralefen instance and mode are fixed at construction,
     * while the class name and options may be set in any order before launch.
     */
    public final static class ActivityLauncher {

        private final Dralefen dralefen;
        private final DralefenActivityMode mode;

        /**
         * Fully qualified name of a class to start instead of DralefenActivity; null or empty
         * selects the default.
         */
        private String customClassName;
        /**
         * Map packed into the intent extras; a null value is replaced with an empty map at launch.
         */
        private HashMap<String, Object> options;

        public ActivityLauncher(Dralefen dralefen, DralefenActivityMode mode) {
            this.dralefen = dralefen;
            this.mode = mode;
        }

        public ActivityLauncher customClassName(String className) {
            customClassName = className;
            return this;
        }

        /**
         * Keeps a reference to the given map, not a copy, so launch writes its default into the
         * caller's own map.
         */
        public ActivityLauncher options(HashMap<String, Object> options) {
            this.options = options;
            return this;
        }

        /**
         * The open check runs before any class lookup, so a closed Dralefen raises
         * DralefenNotOpenedException and never ClassNotFoundException.
         */
        public void launch(Context context) throws ClassNotFoundException, DralefenNotOpenedException {
            DralefenUI.assertOpen(dralefen);
            Intent intent;
            // TextUtils.isEmpty covers both null and the empty string, so either one falls back to
            // the intent built by DralefenActivity.getIntent.
            if (!TextUtils.isEmpty(customClassName))
                intent = new Intent(context, Class.forName(customClassName));
            else
                intent = DralefenActivity.getIntent(context);

            // The new map is stored in the field, so a later launch of the same launcher reuses it
            // with any default already inside.
            if (options == null) {
                options = new HashMap<>();
            }

            // Only UNIVERSAL mode gets a default, and only when the caller set none: with
            // UNIVERSAL, empty options become a map with
            // DralefenOptionUniversalLensLocalDetectionMode set to CONTINUOUS, while a value the
            // caller put there is left untouched.
            if (mode == DralefenActivityMode.UNIVERSAL && !options.containsKey("DralefenOptionUniversalLensLocalDetectionMode")) {
                options.put("DralefenOptionUniversalLensLocalDetectionMode",
                        DralefenOptions.LensLocalDetectionMode.CONTINUOUS);
            }

            // Mode and options are added as extras before startActivity, because the intent is
            // handed over at that call.
            intent.putExtras(DralefenUIParams.get()
                    .putMode(mode)
                    .putOptions(options)
                    .pack());
            context.startActivity(intent);
        }
    }

    /**
     * Builder for the fragment route; besides the mode, it fixes the id of the container view
     * whose fragment gets replaced, and it optionally takes a close delegate and a tag.
     */
    public final static class FragmentLauncher {

        private final Dralefen dralefen;
        private final DralefenActivityMode mode;
        private final int fragmentContainerResId;

        private String customClassName;
        private HashMap<String, Object> options;
        /**
         * May stay null; it is handed to the fragment unchanged.
         */
        private DralefenFragmentCloseDelegate fragmentCloseDelegate;
        /**
         * Tag given to replace, which lets the host look the fragment up later through the
         * fragment manager; null means no tag.
         */
        private String fragmentTag;

        public FragmentLauncher(Dralefen dralefen, DralefenActivityMode mode, int fragmentContainerResId) {
            this.dralefen = dralefen;
            this.mode = mode;
            this.fragmentContainerResId = fragmentContainerResId;
        }

        public FragmentLauncher customClassName(String className) {
            customClassName = className;
            return this;
        }

        public FragmentLauncher options(HashMap<String, Object> options) {
            this.options = options;
            return this;
        }

        public FragmentLauncher fragmentCloseDelegate(DralefenFragmentCloseDelegate delegate) {
            this.fragmentCloseDelegate = delegate;
            return this;
        }

        public FragmentLauncher fragmentTag(String tag) {
            this.fragmentTag = tag;
            return this;
        }

        /**
         * Replaces whatever fragment sits in the container. A custom class must be a
         * DralefenCustomFragment with an accessible no-arg constructor. Otherwise the cast or
         * newInstance throws.
         */
        public void launch(AppCompatActivity activity) throws ClassNotFoundException, IllegalAccessException,
                InstantiationException, DralefenNotOpenedException {

            DralefenUI.assertOpen(dralefen);
            DralefenFragment f;

            // As in ActivityLauncher, the map is created once and kept in the field.
            if (options == null) {
                options = new HashMap<>();
            }

            // Same UNIVERSAL default as the activity route, applied before the fragment is created
            // so that its arguments include it.
            if (mode == DralefenActivityMode.UNIVERSAL && !options.containsKey("DralefenOptionUniversalLensLocalDetectionMode")) {
                options.put("DralefenOptionUniversalLensLocalDetectionMode",
                        DralefenOptions.LensLocalDetectionMode.CONTINUOUS);
            }

            if (!TextUtils.isEmpty(customClassName)) {
                f = (DralefenCustomFragment) Class.forName(customClassName).newInstance();
            } else {
                f = DralefenFragment.newInstance();
            }

            // The delegate is set on the instance itself and is not part of the arguments bundle.
            f.setDralefenFragmentCloseDelegate(fragmentCloseDelegate);
            // Arguments are attached before the transaction adds the fragment, since setArguments
            // is meant for a fragment not yet added.
            f.setArguments(DralefenUIParams.get()
                    .putMode(mode)
                    .putOptions(options)
                    .pack());

            // commit schedules the replace rather than running it at once, and the support library
            // throws IllegalStateException if the activity has already saved its state.
            FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
            t.replace(fragmentContainerResId, f, fragmentTag)
                    .commit();
        }
    }

    /**
     * Does nothing when Dralefen is not open, unlike the launchers. No options are passed, so no
     * UNIVERSAL default applies.
     */
    @Deprecated
    public static void startDralefenActivity(Context context, Dralefen dralefen, DralefenActivityMode mode) {

        if (!dralefen.isOpen()) {
            return;
        }

        Intent intent = DralefenActivity.getIntent(context);
        intent.putExtras(DralefenUIParams.get()
                .putMode(mode)
                .pack());
        context.startActivity(intent);
    }

    /**
     * Throws DralefenNotOpenedException when Dralefen is not open, while startDralefenActivity returns
     * quietly.
     */
    @Deprecated
    public static void startDralefenCustomActivity(Context context, String customClassName, Dralefen dralefen, DralefenActivityMode mode) throws ClassNotFoundException, DralefenException {
        assertOpen(dralefen);
        // No empty check here: the name goes straight to Class.forName, which throws
        // ClassNotFoundException for an unknown name.
        Intent intent = new Intent(context, Class.forName(customClassName));
        intent.putExtras(DralefenUIParams.get()
                .putMode(mode)
                .pack());
        context.startActivity(intent);
    }

    /**
     * Returns quietly when Dralefen is not open, then wraps the one lens id in a list so it packs
     * the same way as the list overload.
     */
    @Deprecated
    public static void startDralefenActivity(Context context, Dralefen dralefen, String lensId) {
        if (!dralefen.isOpen()) {
            return;
        }

        Intent intent = DralefenActivity.getIntent(context);
        // Arrays.asList gives a fixed-size list of one element; a null id becomes a list holding
        // null.
        intent.putExtras(DralefenUIParams.get()
                .putLensIds(Arrays.asList(lensId))
                .pack());
        context.startActivity(intent);
    }

    /**
     * Returns quietly when Dralefen is not open. The list is passed as given.
     */
    @Deprecated
    public static void startDralefenActivity(Context context, Dralefen dralefen, List<String> lensIds) {
        if (!dralefen.isOpen()) {
            return;
        }

        Intent intent = DralefenActivity.getIntent(context);
        intent.putExtras(DralefenUIParams.get()
                .putLensIds(lensIds)
                .pack());
        context.startActivity(intent);
    }

    /**
     * Single-id form of the custom launcher: it throws when Dralefen is not open, then resolves
     * the class and wraps the id as the non-custom single-id method does.
     */
    @Deprecated
    public static void startDralefenCustomActivity(Context context, String customClassName, Dralefen dralefen, String lensId) throws ClassNotFoundException, DralefenException {
        assertOpen(dralefen);
        Intent intent = new Intent(context, Class.forName(customClassName));
        intent.putExtras(DralefenUIParams.get()
                .putLensIds(Arrays.asList(lensId))
                .pack());
        context.startActivity(intent);
    }

    /**
     * List form: the list goes to putLensIds as given, after the same open check and class lookup
     * as the single-id form.
     */
    @Deprecated
    public static void startDralefenCustomActivity(Context context, String customClassName, Dralefen dralefen, List<String> lensIds) throws ClassNotFoundException, DralefenException {
        assertOpen(dralefen);
        Intent intent = new Intent(context, Class.forName(customClassName));
        intent.putExtras(DralefenUIParams.get()
                .putLensIds(lensIds)
                .pack());
        context.startActivity(intent);
    }
}
