package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * <h3>A simple SDK base class for all SDK {@link Fragment}-based list UI screens.</h3>
 * <p/>
 * <p>Features:</p>
 * <ul>
 *   <li>Only an {@link SdkActivityCallback activity} should implement the
 *       lifecycle callback.</li>
 *   <li>All derived objects should call the implemented {@code super()} methods of
 *       this base class.</li>
 *   <li>Derived class can implement as little or as much as they want. When they
 *       do implement a particular lifecycle method, though, they should call its
 *       {@code super()} method.</li>
 * </ul>
 */
public class SdkBaseListFragment extends ListFragment
        implements SdkFragmentCallback {

    /**
     * Tag used for every log line from this class.
     */
    private static final String logTag = SdkBaseListFragment.class.getSimpleName();

    protected static final String NON_CONFIG_KEY_PREFIX = "nci_";

    private Nci lastNci;

    /**
     * Filled by getNonConfigInstance() in onStop() and read back in onCreate() of the recreated
     * fragment. This type is distinct from SdkBaseFragment.Nci.
     */
    public static class Nci extends NonConfigHolder<Nci> {
    }

    /**
     * Key-value bag kept by the activity across a configuration change. CONCRETE must be the
     * subclass itself, as with Nci, so the unchecked cast in addNonConfigObject() is valid for
     * chaining.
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

        Object getNonConfigObject(String key) {
            return values.get(key);
        }
    }

    /**
     * Returns null when there is no target fragment or the target does not implement
     * SdkFragmentCallback. The cast failure is only logged.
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
     * Theme ids below 0x01000000, such as the default 0, keep the activity context. Larger ids
     * wrap it in that theme.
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

    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity without SdkActivityCallback fails immediately.
        if ((activity instanceof SdkActivityCallback) == false) {
            throw new ClassCastException("Activity must implement SdkActivityWrapper.");
        }

        this.activityCallback = (SdkActivityCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activityCallback is already set by onAttach(), so the saved holder can be fetched here.
        this.lastNci = retrieveNonConfigData();
    }

    protected Nci getLastNci() {
        return this.lastNci;
    }

    private Nci retrieveNonConfigData() {
        Nci nci = null;

        // A null callback, or an entry that is not this class's Nci, is logged and gives null.
        try {
            nci = (Nci) this.activityCallback.getNonConfigData(getNonConfigKey());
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
     * A stored null is treated like an absent key, and the default is returned.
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

    /**
     * Returns null when nothing non-null is stored under the key.
     */
    protected Object getFromNciMap(String key) {
        return getFromNciMap(key, null);
    }

    protected SdkActivityCallback getCallbacks() {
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

        // Only retain data if we know that the activity is not finishing. We can check this
        // by asking if the Activity is changing configurations.
        if ((this.activityCallback != null) && this.activityCallback.configurationChanging()) {
            // Read back under the same key by the next instance's onCreate().
            this.activityCallback.saveNonConfigData(getNonConfigKey(), getNonConfigInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that no reference to a detached activity is kept. onStop() tolerates the
        // null.
        this.activityCallback = null;
    }

    /**
     * Get the non-config key for the fragment.
     * <p/>
     * <p>Only children of {@code SdkBaseListFragment} should override this.</p>
     *
     * @return The key to use to save and retrieve the fragment data.
     */
    protected String getNonConfigKey() {
        return buildNonConfigKey();
    }

    private String buildNonConfigKey() {
        // Yields the prefix followed by the runtime class name, so each subclass that does not
        // override getNonConfigKey() gets its own key.
        return NON_CONFIG_KEY_PREFIX + getClass().getName();
    }

    /**
     * Create a new and empty non config instance for this Fragment.
     * <p/>
     * <p>Only children of {@code SdkBaseListFragment} should override this.</p>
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
     * Removes any fragment already under dialogTag and shows the new dialog in the same back-stack
     * transaction. If createDialogFragment() returns null, nothing is committed.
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
            // Forces the show() commit to run now, so prepareDialogFragment() gets an attached
            // dialog.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            // Dialogs shown with a null or empty tag are not prepared.
            if (TextUtils.isEmpty(dialogTag) == false) {
                prepareDialogFragment(newFragment, dialogTag, dialogArgs);
            }
        }
    }

    /**
     * Null when the tag is unknown, the fragment is not a DialogFragment, or there is no activity.
     * Exceptions are swallowed.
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
     * The fragment under this tag must be a DialogFragment, since the cast is unchecked.
     */
    protected final void dismissDialogFragment(String dialogTag) {
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    /**
     * Subclasses override this to supply dialogs. The null default makes showDialogFragment() a
     * no-op.
     */
    protected DialogFragment createDialogFragment(String dialogTag, Object dialogArgs) {
        return null;
    }

    protected void prepareDialogFragment(DialogFragment dialogFragment, String dialogTag, Object dialogArgs) {
        // do nothing
    }
}
