package com.obrito.plugin;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.ActivityCacheFragment;
import com.welsavel.sdk.ui.SdkActivityCallback;
import com.welsavel.sdk.ui.SdkFragmentCallback;

import java.lang.ref.WeakReference;

/**
 * Our custom class that handles all of the dirty work for our Activity's so we don't
 * have to reimplement methods in each activity.
 * @param <A> The type of activity that is using this delegate. Must be the wrapped activity!
 * @param <C> The type of callback being used in the activity. Must be the wrapped activity!
 */
public abstract class SdkActivityDelegate<A extends FragmentActivity, C extends SdkActivityCallback> {

    private static final String TAG = "y";

    /**
     * Weak so the delegate never keeps a destroyed activity alive. getActivity returns null once
     * the activity has been collected.
     */
    private final WeakReference<A> activityRef;

    private final C callback;

    /**
     * Null until the wrapping activity sets it, which happens before delegate.onCreate. Until then
     * every getter returns null or the fallback, and saves do nothing.
     */
    private ActivityCacheFragment retainFragment;

    /**
     * True only between onResume and onPause. The wrapping activity calls both after its own super
     * call.
     */
    private boolean resumed;

    /**
     * Create an empty activity delegate that will be used to handle lifecycle/callback
     * for the given activity.
     * @param activity The activity this is attached to.
     * @param callback The SdkActivityCallback instance to use for callback configs.
     */
    protected SdkActivityDelegate(A activity, C callback){
        // A null callback throws IllegalStateException. A null activity is accepted and simply
        // makes getActivity return null.
        this.callback = callback;
        if(callback == null){
            throw new IllegalStateException("You must provide a valid ActivityDelegateContainer instance.");
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Return the activity for this delegate. May be null if the activity no longer exists.
     * @return The FragmentActivity for this delegate
     */
    @Nullable
    protected final A getActivity(){
        return activityRef.get();
    }

    @NonNull
    protected final C getSdkCallback(){
        return callback;
    }

    /**
     * Our cache fragment allows us to cache stuff that must be kept alive across
     * configuration changes, however we must be careful to not add any data that
     * is not clear on destroy, otherwise we end up with Zombie dialogs and all
     * sorts of other nasty crap that happens from keeping a strong reference to
     * stuff from an old activity.
     * @return Our cache fragment instance.
     */
    protected final ActivityCacheFragment getRetainFragment(){
        return retainFragment;
    }

    // Package-private: set by the wrapping activity in onCreate.
    void setRetainFragment(ActivityCacheFragment frag){
        retainFragment = frag;
    }

    protected void onCreate(Bundle savedInstanceState){}

    protected void onStart(){}

    protected void onResume() {
        resumed = true;
    }

    protected void onPause(){
        resumed = false;
    }

    public boolean isInForeground() {
        return resumed;
    }

    protected void onStop(){
        // Non-config data is saved only when stopping for a configuration change, never on an
        // ordinary stop.
        if(callback.configurationChanging()){
            callback.onSaveNonConfigData();
        }
    }

    protected void onSaveInstanceState(Bundle outState){}

    protected void onDestroy(){}

    //region Data Management

    /**
     * Retrieve a Non-Configuration Changing data object.<br>
     * This data object is not necessarily safe to cache (because it's used across config changes)
     * and the GC does not guarantee that it will stay alive throughout the lifecycle of the application.<br>
     * THIS IS NOT A GUARANTEE THAT IT WILL BE ALIVE WHEN YOU CALL THIS METHOD!<br>
     * So basically this is a cache that may or may not be cleared, you must use it as a "cache"
     * and handle it as though it might not be there (because technically it might not be).<br>
     * This is exactly what you want to do most of the time!
     * @param key The unique id associated with this data object.
     * @return The cached object reference, NULL if it does not exist.
     * @see #saveNonConfigData(String, Object)
     * @see #getNonConfigData(String, Object)
     */
    @Nullable
    protected Object getNonConfigData(@NonNull String key){
        if(retainFragment != null) {
            return retainFragment.getNonConfigObject(key);
        }else{
            return null;
        }
    }

    /**
     * Retrieve a Non-Configuration Changing data object.<br>
     * This data object is not necessarily safe to cache (because it's used across config changes)
     * and the GC does not guarantee that it will stay alive throughout the lifecycle of the application.<br>
     * THIS IS NOT A GUARANTEE THAT IT WILL BE ALIVE WHEN YOU CALL THIS METHOD!<br>
     * So basically this is a cache that may or may not be cleared, you must use it as a "cache"
     * and handle it as though it might not be there (because technically it might not be).<br>
     * This is exactly what you want to do most of the time!
     * @param key The unique id associated with this data object.
     * @param fallback The object to fallback to if the cached value does not exists, or it has been cleared.
     * @return The cached object reference, or the fallback
     * @see #saveNonConfigData(String, Object)
     * @see #getNonConfigData(String)
     */
    protected Object getNonConfigData(@NonNull String key, Object fallback){
        if(retainFragment != null) {
            // This uses an existence check, so a key stored with null returns null, not the
            // fallback.
            return retainFragment.nonConfigObjectExists(key) ? retainFragment.getNonConfigObject(key) : fallback;
        }else{
            return fallback;
        }
    }

    /**
     * Stash the given object in the retain fragment for retrieving later by the given key.<br>
     * This data object is not necessarily safe to go without caching (because it's used across config changes)
     * and the GC does not guarantee that it will stay alive throughout the lifecycle of the application.<br>
     * THIS IS NOT A GUARANTEE THAT IT WILL BE ALIVE WHEN YOU CALL THIS METHOD!<br>
     * This method is only safe if you save the data each time the callback is called
     * {@link SdkActivityCallback#onSaveNonConfigData()}.<br>
     * <b>NOTE</b>: If you are worried about this, then you really should be using retained data!
     * @param key The unique id associated with this data object.
     * @param obj The object to cache
     * @see #getNonConfigData(String)
     * @see #getNonConfigData(String, Object)
     */
    protected void saveNonConfigData(@NonNull String key, Object obj){
        if(retainFragment != null) {
            retainFragment.stashNonConfigObject(key, obj);
        }
    }

    /**
     * Return an object that was previously configured using
     * {@link #saveRetainedData(String, Object)} and associated with the
     * given key.<br>
     * This is not guaranteed to exists at any time and it is up to you to hold a
     * reference along with a backup outside of this class if you require certain guarantees.
     *
     * @param key The unique key associated with the object to retrieve.
     * @return The object reference cached with the given key. NULL if an object
     * could not be found at this time.
     * @see #saveRetainedData(String, Object)
     * @see #getRetainedData(String, Object)
     */
    @Nullable
    protected Object getRetainedData(@NonNull String key){
        if(retainFragment != null) {
            return retainFragment.getRetainedObject(key);
        }else{
            return null;
        }
    }

    /**
     * Return an object that was previously configured using
     * {@link #saveRetainedData(String, Object)} and associated with the
     * given key.<br>
     * This is not guaranteed to exists at any time and it is up to you to hold a
     * reference along with a backup outside of this class if you require certain guarantees.
     *
     * @param key The unique key associated with the object to retrieve.
     * @param fallback The object to return if the object has been cleared, or doesn't exist.
     * @return The object reference cached with the given key, or the given fallback.
     * @see #saveRetainedData(String, Object)
     * @see #getRetainedData(String)
     */
    protected Object getRetainedData(@NonNull String key, Object fallback){
        if(retainFragment == null) {
            return fallback;
        }
        // Unlike getNonConfigData, a key stored with null yields the fallback here, since only a
        // non-null value counts as present.
        return retainFragment.getRetainedObject(key) != null ? retainFragment.getRetainedObject(key) : fallback;
    }

    /**
     * Save the given object into the retain fragment for retrieving
     * later by the given key.
     * @param key The unique key associated with the object to save.
     * @param obj The object to save for later retrieval.
     * @see #getRetainedData(String)
     * @see #getRetainedData(String, Object)
     */
    protected void saveRetainedData(@NonNull String key, Object obj){
        if(retainFragment != null) {
            retainFragment.retainObject(key, obj);
        }
    }
    //endregion Data Management

    //region Child Fragment Management
    SdkFragmentCallback findFragmentWrapperById(int id){
        // Null when the activity is gone, no fragment has the id, or the fragment is not an
        // SdkFragmentCallback. A failed cast is logged, not thrown.
        SdkFragmentCallback callback = null;
        if(getActivity() != null){
            try {
                callback = (SdkFragmentCallback)getActivity().getSupportFragmentManager().findFragmentById(id);
            }catch(Exception e){
                WelsavelSdk.getLogger().e(TAG, "Caught while trying to retrieve SdkFragmentWrapper for id " + id + ":", e);
            }
        }
        return callback;
    }

    SdkFragmentCallback findFragmentWrapperByTag(String tag){
        // Follows the same rules as the id lookup. A null tag is passed straight to the fragment
        // manager.
        SdkFragmentCallback callback = null;
        if(getActivity() != null){
            try {
                callback = (SdkFragmentCallback)getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            }catch(Exception e){
                WelsavelSdk.getLogger().e(TAG, "Caught while trying to retrieve SdkFragmentWrapper for tag " + tag + ":", e);
            }
        }
        return callback;
    }

    //endregion Child Fragment Management
}
