/*
 * A fragment base that keeps its instance across Activity recreation through
 * setRetainInstance(true) and requires its host Activity to implement SdkActivityCallback, holding
 * that callback only between onAttach and onDetach. Subclasses supply dialogs by overriding
 * createDialogFragment and prepareDialogFragment, which showDialogFragment calls in that order.
 * The lookup and dismiss helpers find dialogs by tag through the Activity's support
 * FragmentManager. Message and sign-in callbacks are empty so subclasses override only what they
 * need.
 */
package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * <h3>A base framework fragment class that makes it easier to implement retained fragment support.</h3>
 */
public class SdkBaseRetainFragment extends Fragment
        implements SdkFragmentCallback {

    private static final String logTag = SdkBaseRetainFragment.class.getSimpleName();

    /**
     * Returns null before onAttach and after onDetach, because the field is cleared there.
     */
    protected SdkActivityCallback getCallbacks() {
        return activityCallback;
    }

    /**
     * Yields null when no target fragment is set or when it does not implement
     * SdkFragmentCallback; that cast failure is caught and logged as a warning rather than thrown.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if ((activity instanceof SdkActivityCallback) == false) {
            throw new ClassCastException("Activity must implement GpsFragmentCallbacks.");
        }

        this.activityCallback = (SdkActivityCallback) activity;
    }

    /**
     * With the instance retained, onCreate runs once while onAttach and onDetach run for each new
     * Activity, which is why the callback is refreshed in onAttach rather than here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We setup the fragment to retain its instance across Activity events.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference keeps the retained fragment from holding a destroyed Activity;
        // the next onAttach supplies the new one.
        this.activityCallback = null;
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

    private SdkActivityCallback activityCallback;

    /**
     * Removing any dialog with the same tag and adding the back stack entry share one transaction
     * that show() commits; executePendingTransactions runs it at once so prepareDialogFragment
     * sees an added dialog. A null from createDialogFragment leaves the transaction uncommitted,
     * and a null or empty tag skips preparation.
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
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (TextUtils.isEmpty(dialogTag) == false) {
                prepareDialogFragment(newFragment, dialogTag, dialogArgs);
            }
        }
    }

    /**
     * Returns null when no fragment has the tag or the one found is not a DialogFragment, since
     * the cast failure is swallowed.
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
     * Any fragment found under this tag must be a DialogFragment, or the cast throws
     * ClassCastException.
     */
    protected final void dismissDialogFragment(String dialogTag) {
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    /**
     * The default null makes showDialogFragment do nothing; subclasses map each tag to its dialog
     * here.
     */
    protected DialogFragment createDialogFragment(String dialogTag, Object dialogArgs) {
        return null;
    }

    protected void prepareDialogFragment(DialogFragment dialogFragment, String dialogTag, Object dialogArgs) {
        // do nothing
    }
}
