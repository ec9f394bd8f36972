package com.obrito.plugin;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welsavel.sdk.ActivityLifecycleDispatcher;
import com.welsavel.sdk.ui.ActivityCacheFragment;
import com.welsavel.sdk.ui.NetworkStatusFragment;
import com.welsavel.sdk.ui.SdkActivityCallback;
import com.welsavel.sdk.ui.SdkFragmentCallback;
import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * A throw-way {@link AppCompatActivity} that delegates all
 * calls to the correct {@link com.obrito.plugin.SdkActivityDelegate} instance.<br>
 * When trying to extend the {@link AppCompatActivity} class,
 * this is an easy way to make your activity an {@link SdkActivityCallback}
 * for the GP SDK.
 * @param <D> The delegate to use for implementing the boilerplate methods.
 */
public abstract class SdkAppCompatActivity<D extends SdkActivityDelegate<? extends AppCompatActivity, ? extends SdkActivityCallback>> extends AppCompatActivity implements SdkActivityCallback {

    /**
     * Assigned first in onCreate. Every forwarding method dereferences it, so none may run before
     * onCreate.
     */
    private D delegate;

    /**
     * Only ever set to true, in onSaveInstanceState. Below API 11 it is read as the
     * configuration-change answer.
     */
    private boolean saved;

    protected SdkAppCompatActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate so it is already non-null while super.onCreate runs.
        delegate = getSdkActivityDelegate();
        super.onCreate(savedInstanceState);
        // Create our retain fragment - we need to do this here so we can
        //  expose it immediately to the SdkActivityDelegate instance
        delegate.setRetainFragment(createRetainFragment());
        // Runs after setRetainFragment, so delegate.onCreate already sees the retain fragment and
        // its stored data.
        delegate.onCreate(savedInstanceState);
        ActivityLifecycleDispatcher.get().onActivityCreated(this, savedInstanceState);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isChangingConfigurations() {
        // Below API 11 the framework has no such query. The saved flag answers instead and is true
        // after any onSaveInstanceState.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.isChangingConfigurations();
        }
        else {
            return saved;
        }
    }

    @Override
    public ActivityCacheFragment getRetainFragment() {
        return delegate.getRetainFragment();
    }

    @TargetApi(11)
    @Override
    public boolean configurationChanging() {
        // The delegate's onStop reads this to decide whether to ask for non-config data to be
        // saved.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return isChangingConfigurations();
        }
        else {
            return saved;
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle hook calls super first, then the delegate, then the lifecycle dispatcher.
        // Keep this order when adding hooks.
        super.onStart();
        delegate.onStart();
        ActivityLifecycleDispatcher.get().onActivityStarted(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
        ActivityLifecycleDispatcher.get().onActivityResumed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
        ActivityLifecycleDispatcher.get().onActivityPaused(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
        // Set only after the delegate has saved its own state.
        saved = true;
        ActivityLifecycleDispatcher.get().onActivitySaveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
        ActivityLifecycleDispatcher.get().onActivityStopped(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
        ActivityLifecycleDispatcher.get().onActivityDestroyed(this);
    }

    @Override
    public boolean isInForeground() {
        return delegate.isInForeground();
    }

    @Override
    public SdkFragmentCallback findFragmentWrapperById(int id) {
        return delegate.findFragmentWrapperById(id);
    }

    @Override
    public @Nullable
    SdkFragmentCallback findFragmentWrapperByTag(@Nullable String tag) {
        return delegate.findFragmentWrapperByTag(tag);
    }

    @Nullable
    @Override
    public Object getNonConfigData(@NonNull String key) {
        return delegate.getNonConfigData(key);
    }

    @Override
    public Object getNonConfigData(@NonNull String key, Object fallback) {
        return delegate.getNonConfigData(key, fallback);
    }

    @Override
    public void saveNonConfigData(@NonNull String key, @Nullable Object data) {
        delegate.saveNonConfigData(key, data);
    }

    @Nullable
    @Override
    public Object getRetainedData(@NonNull String key) {
        return delegate.getRetainedData(key);
    }

    @Override
    public Object getRetainedData(@NonNull String key, Object fallback) {
        return delegate.getRetainedData(key, fallback);
    }

    @Override
    public void saveRetainedData(@NonNull String key, @Nullable Object data) {
        delegate.saveRetainedData(key, data);
    }

    //region Safe Dialog Fragment Management

    /**
     * Variation
     * of {@link AppCompatActivity#showDialog(int)} that uses FragmentManager to solve
     * the "lost" dismiss listener problem for dialogs shown on rotation.<br>
     * The tag argument is to identify exactly which dialog we want. *MUST* be unique!<br>*(automatically flagged as @NonNull because it's really the only sane use)*
     * @see AppCompatActivity#showDialog(int)
     * @see androidx.fragment.app.DialogFragment#show(FragmentTransaction, String)
     * @param tag The unique tag to use so we make sure we don't run into an already showing dialog exception from the fragment manager.
     * @param fragmentArgs Arguments to pass to {@link #createDialogFragment(String, Object)}
     */
    protected final void showDialogFragment(@NonNull final String tag, @Nullable final Object fragmentArgs){
        // One transaction both removes any dialog already under this tag and adds the new one, so
        // the tag never has two dialogs.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Check to see if we already have a similar dialog, this prevents
        //  the fragment manager from throwing an "is already shown" exception.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }

        // On the back stack, Back pops the new dialog and restores a previous one removed here.
        ft.addToBackStack(null);

        // Create and show the dialog.
        final DialogFragment newFragment = createDialogFragment(tag, fragmentArgs);
        // With a null fragment the transaction is never committed, so an existing dialog under
        // this tag stays shown.
        if(newFragment != null) {
            newFragment.show(ft, tag);

            // force event processing
            getSupportFragmentManager().executePendingTransactions();
            // executePendingTransactions above ensures the dialog is attached before
            // prepareDialogFragment runs. An empty or null tag skips preparation.
            if (!TextUtils.isEmpty(tag)) {
                prepareDialogFragment(newFragment, tag, fragmentArgs);
            }
        }
    }

    /**
     * Dismisses the DialogFragment matching the given tag.
     * @param tag The unique tag associated with the DialogFragment to dismiss.
     */
    protected final void dismissDialogFragment(@NonNull final String tag){
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if(f != null){
            // Throws ClassCastException if the tag belongs to a fragment that is not a
            // DialogFragment. getDialogFragment returns null in that case instead.
            DialogFragment frag = (DialogFragment)f;
            frag.dismiss();
        }
    }

    /**
     * Called to create the DialogFragment that is then shown by the FragmentManager.<br>
     * By default returns null, so nothing is shown.<br>
     * Subclasses can override this to customize the DialogFragment as they'd like
     * @param tag The unique tag they have given the fragment.
     * @param fragmentArgs Additional arguments they supplied, we don't use or care what's in this.
     * @return The DialogFragment to use, or null to show nothing.
     */
    @Nullable
    protected DialogFragment createDialogFragment(@NonNull String tag, @Nullable Object fragmentArgs){
        return null;
    }

    /**
     * Allow subclasses to do any stuff they need to with the given
     * {@link DialogFragment}.<br>
     * This is called after the DialogFragment has actually been attached(added)
     * to the activity.<br>
     * Subclasses generally do their magic in here (adding listeners, adjusting
     * views, etc...)
     * @param dialog The DialogFragment that was created and attached.
     * @param tag The unique tag for the DialogFragment
     * @param fragmentArgs optional arguments they used for creating new instances of
     *                     the DialogFragment.
     */
    protected void prepareDialogFragment(@NonNull DialogFragment dialog, @NonNull String tag,
                                         @Nullable Object fragmentArgs){}

    //endregion Safe Dialog Fragment Management

    //region Global Event Bus Listener
    @Override
    public void onNetworkStatusUpdate(NetworkStatusFragment.NetworkStatusEvent event) {

    }

    /**
     * Empty defaults; subclasses override only the events they handle.
     */
    @Override
    public void onLocalActivityEventReceive(SdkUiEvents.LocalActivityEvent event) {

    }

    @Override
    public void onDialogUiClick(SdkUiEvents.BaseDialogUiEvent event) {

    }

    @Override
    public void onFragmentViewClick(SdkUiEvents.ViewClickEvent event) {

    }

    @Nullable
    protected final DialogFragment getDialogFragment(@NonNull String tag){
        // Null when no fragment has the tag or the cast fails. The exception is swallowed.
        DialogFragment frag = null;
        try{
            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            frag = (DialogFragment)f;
        }catch(Exception e){
        }
        return frag;
    }

    /**
     * Subclasses must implement this to provide any necessary retain fragments that they need.<br>
     * What kinds of goodies might you want to have in the retain fragment? how about the currently shown dialog!
     *
     * @return The retain fragment to use for this activity
     */
    protected abstract ActivityCacheFragment createRetainFragment();

    /**
     * Subclasses must implement this to provide the {@link SdkActivityDelegate} instance
     * that will handle all of the boilerplate event/callback magic for this app
     * @return The activity delegate for this AppCompatActivity
     */
    protected abstract D getSdkActivityDelegate();
}
