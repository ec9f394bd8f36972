package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * <h3>A base framework fragment class that makes it easier to implement different Sdk features.</h3>
 * <p/>
 * <p>This Fragment implementation provides the following:</p>
 * <ul>
 *   <li>Helper methods to make getting the SDK target Fragment easier.</li>
 *   <li>Ability for the Fragment to have a specific version of the SDK Activity
 *       that hosts it.</li>
 *   <li>Easy methods to persist custom data over configuration changes.
 *       {@link #onCreate(android.os.Bundle) onCreate()} instantiates the saved NCI custom object with
 *       any persisted data.  See {@link #getNonConfigInstance()} for more details on
 *       how to create a custom NCI instance.</li>
 * </ul>
 * <p/>
 */
public class SdkBaseFragment extends Fragment
        implements SdkFragmentCallback {

    /**
     * Tag used for every log line from this class.
     */
    private static final String logTag = SdkBaseFragment.class.getSimpleName();

    protected static final String NON_CONFIG_KEY_PREFIX = "nci_";

    private Nci lastNci;

    /**
     * Holder that subclasses fill in getNonConfigInstance(). The activity keeps it across a
     * configuration change, and onCreate() reads it back.
     */
    public static class Nci extends NonConfigHolder<Nci> {
    }

    /**
     * Key-value bag kept by the activity across a configuration change. CONCRETE must be the
     * subclass itself, as with Nci, so that the unchecked cast in addNonConfigObject() returns the
     * right type for chaining.
     */
    static class NonConfigHolder<CONCRETE extends NonConfigHolder<?>> {
        private HashMap<String, Object> values = new HashMap<String, Object>();

        protected NonConfigHolder() {
        }

        public CONCRETE addNonConfigObject(String key, Object value) {
            // A repeated key replaces the earlier value.
            values.put(key, value);
            return (CONCRETE) this;
        }

        public Object getNonConfigObject(String key) {
            return values.get(key);
        }
    }

    /**
     * Returns null when no target fragment is set or when the target does not implement
     * SdkFragmentCallback. The failed cast is logged, not thrown.
     */
    protected SdkFragmentCallback getSdkTargetFragment() {
        SdkFragmentCallback targetFragment = null;
        try {
            if (getTargetFragment() != null) {
                targetFragment = (SdkFragmentCallback) getTargetFragment();
            }
        } catch (Exception ex) {
            WelsavelSdk.getLogger().w(logTag, "Caught while trying to get SDK target Fragment: " + ex.getMessage(), ex);
        }

        return targetFragment;
    }

    protected final LayoutInflater getThemedInflater(LayoutInflater inflater) {
        return inflater.cloneInContext(getThemedContext());
    }

    /**
     * Ids below 0x01000000, including the default 0 from getThemeId(), use the activity context as
     * is. Larger ids wrap the activity in that theme.
     */
    protected final ContextThemeWrapper getThemedContext() {
        ContextThemeWrapper ctw;
        int themeId = getThemeId();
        if (themeId >= 0x01000000) {
            ctw = new ContextThemeWrapper(getActivity(), themeId);
        } else {
            ctw = getActivity();
        }

        return ctw;
    }

    /**
     * Subclasses return a theme resource id to theme their inflated views. Returning 0 keeps the
     * activity theme.
     */
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement SdkActivityCallback, and any other activity fails here
        // at attach time.
        if ((activity instanceof SdkActivityCallback) == false) {
            throw new ClassCastException("Activity must implement GpsFragmentCallbacks.");
        }

        this.activityCallback = (SdkActivityCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach() has already set activityCallback, so the activity can hand back data saved by
        // the previous instance's onStop().
        this.lastNci = retrieveNonConfigData();
    }

    protected Nci getLastNci() {
        return this.lastNci;
    }

    private Nci retrieveNonConfigData() {
        Nci nci = null;

        // A missing callback, or a stored object that is not an Nci, is logged and yields null.
        try {
            nci = (Nci) activityCallback.getNonConfigData(getNonConfigKey());
        } catch (Exception ex) {
            WelsavelSdk.getLogger().d(logTag, "There was an issue in trying to retrieve the last NCI. Please wait until after \"super.onCreate()\" before calling this method.", ex);
        }

        return nci;
    }

    @Override
    public void onFragmentMessageReceive(SdkUiEvents.FragmentMessageEvent event) {
    }

    @Override
    public void onInterFragmentMessageReceive(SdkUiEvents.InterFragmentMessageEvent event) {
    }

    @Override
    public void onSignInCompleted(int resultCode, Bundle data) {
    }

    /**
     * Returns defaultReturnValue when there is no saved Nci, the key is absent, or the stored
     * value is null.
     */
    protected Object getFromNciMap(String key, Object defaultReturnValue) {
        Object returnObj = defaultReturnValue;

        Nci lastNci = getLastNci();
        if (lastNci != null) {
            Object nonConfigObj = lastNci.getNonConfigObject(key);
            if (nonConfigObj != null) {
                returnObj = nonConfigObj;
            }
        }

        return returnObj;
    }

    protected SdkActivityCallback getActivityCallback() {
        return activityCallback;
    }

    private SdkActivityCallback activityCallback;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only retain data if we know that the activity is not finishing. We can check this by asking if the Activity
        // is changing configurations.
        if ((activityCallback != null) && activityCallback.configurationChanging()) {
            // This runs before the recreated fragment's onCreate(), which reads the entry back
            // under the same key.
            activityCallback.saveNonConfigData(getNonConfigKey(), getNonConfigInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so that no callback to a detached activity is kept. onStop() checks for null.
        this.activityCallback = null;
    }

    /**
     * Get the non-config key for the fragment.
     * <p/>
     * <p>Only children of {@code SdkBaseFragment} should override this.</p>
     *
     * @return The key to use to save and retrieve the fragment data.
     */
    protected String getNonConfigKey() {
        return buildNonConfigKey();
    }

    /**
     * Gives the prefix followed by the runtime class name, so each subclass that keeps the
     * default gets its own key.
     */
    private String buildNonConfigKey() {
        return NON_CONFIG_KEY_PREFIX + getClass().getName();
    }

    /**
     * Create a new and empty non config instance for this Fragment.
     * <p/>
     * <p>Only children of {@code SdkBaseFragment} should override this.</p>
     *
     * @return The new instance of the fragment records.
     */
    protected Nci getNonConfigInstance() {
        return new Nci();
    }

    protected final void showDialogFragment(String dialogTag) {
        showDialogFragment(dialogTag, null);
    }

    /**
     * Replaces any fragment under dialogTag with the dialog from createDialogFragment() and adds
     * the change to the back stack. When createDialogFragment() returns null, the transaction is
     * never committed and an earlier dialog under the tag stays.
     */
    protected final void showDialogFragment(String dialogTag, Object dialogArgs) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = createDialogFragment(dialogTag, dialogArgs);
        if (newFragment != null) {
            newFragment.show(ft, dialogTag);
            // Runs the commit made by show() now, so the dialog is attached before
            // prepareDialogFragment() sees it.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            // A null or empty tag still shows the dialog but skips preparation.
            if (TextUtils.isEmpty(dialogTag) == false) {
                prepareDialogFragment(newFragment, dialogTag, dialogArgs);
            }
        }
    }

    /**
     * Yields null when nothing has the tag, the fragment is not a DialogFragment, or there is no
     * activity. All failures are swallowed.
     */
    protected final DialogFragment getDialogFragment(String dialogTag) {
        DialogFragment dialog = null;
        try {
            dialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        } catch (Exception ex) {
        }
        return dialog;
    }

    /**
     * The tag must name a DialogFragment, because the cast below is unchecked.
     */
    protected final void dismissDialogFragment(String dialogTag) {
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    /**
     * The default returns null, so showDialogFragment() shows nothing until a subclass overrides
     * this.
     */
    protected DialogFragment createDialogFragment(String dialogTag, Object dialogArgs) {
        return null;
    }

    protected void prepareDialogFragment(DialogFragment dialogFragment, String dialogTag, Object dialogArgs) {
        // do nothing
    }
}
