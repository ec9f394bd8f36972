package com.welsavel.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.concurrent.DependsOnFeatures;
import com.welsavel.sdk.concurrent.SdkTask;
import com.welsavel.sdk.config.SdkPermissionsRegistrar;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * Base class for all Sdk Features.
 *
 * @param <R> The type result of the initialize
 */
public abstract class SdkFeature<R> implements GpConfigService.Configurable, Comparable<SdkFeature> {
    /**
     * Each feature's storage path is this directory plus its identifier.
     */
    protected static final String SDK_PATH_PREFIX = ".welsavel_sdk";

    /**
     * Initialization progress listener for this SdkFeature.
     */
    SdkFeatureInitListener<R> initListener;

    FeatureInitTask<R> initTask;

    /**
     * The context of this feature.
     */
    Context context;
    /**
     * Set once through setWelsaVelSdk; setFeatureParameters overwrites it without calling
     * onSdkSet.
     */
    private WelsavelSdk welsavelSdk = null;

    /**
     * The permissions interface to use for registering and retrieving permissions status.
     */
    SdkPermissionsRegistrar permissionsRegistrar;

    /**
     * Constructor; creates the initialization task of this feature.
     */
    public SdkFeature() {
        // Each instance owns exactly one init task, and initialize() always runs this same task.
        initTask = new FeatureInitTask<>(this);
    }

    /**
     * Sets the sdk object once; later calls are ignored.
     *
     * @param welsavelSdk The sdk object of the enclosing Gp-proper SDK
     */
    public final void setWelsaVelSdk(WelsavelSdk welsavelSdk) {
        // The first non-null value wins. Passing null leaves the field unset but still calls
        // onSdkSet.
        if (this.welsavelSdk == null) {
            this.welsavelSdk = welsavelSdk;
            onSdkSet();
        }
    }

    public WelsavelSdk getSdk() {
        return welsavelSdk;
    }

    /**
     * Setter used to set needed attributes on this feature
     *
     * @param context      The native SDK's context
     * @param sdk          the native SDK wrapping this feature
     * @param initListener The native SDK's initListener
     */
    void setFeatureParameters(Context context, WelsavelSdk sdk, SdkFeatureInitListener<R> initListener) {
        this.initListener = initListener;
        this.welsavelSdk = sdk;
        // The feature's context is scoped by its identifier and path, so those must be stable
        // before this call.
        this.context = new WelsavelContext(context, getIdentifier(), getPath());
    }

    /**
     * Set this feature's instance of the SDK permission interface.
     *
     * @param sdkPermissionsRegistrar The permissions interface to use for registering and retrieving permissions status.
     */
    void setSdkPermissionsRegistrar(SdkPermissionsRegistrar sdkPermissionsRegistrar) {
        permissionsRegistrar = sdkPermissionsRegistrar;
    }

    /**
     * Initialize the current feature
     */
    final void initialize() {
        // The sdk must already be set; otherwise this throws NullPointerException.
        initTask.executeOnExecutor(welsavelSdk.getLegacyExecutorService(), (Void) null);
    }

    /**
     * Get the context of this feature
     */
    public Context getContext() {
        return this.context;
    }

    protected SdkPermissionsRegistrar getSdkPermissionsRegistrar() {
        return permissionsRegistrar;
    }

    /**
     * Get the path for this feature; it should be unique / [should not conflict]
     */
    @Deprecated
    public String getPath() {
        return SDK_PATH_PREFIX + File.separator + getIdentifier();
    }

    @Override
    @Deprecated
    public int compareTo(@NonNull SdkFeature o) {
        // Orders dependents after their dependencies, and annotated features after unannotated
        // ones; all other pairs compare equal.
        if (dependsOn(o)) return 1;
        if (o.dependsOn(this)) return -1;
        if (this.hasDependencies() && !o.hasDependencies()) return 1;
        if (!this.hasDependencies() && o.hasDependencies()) return -1;
        return 0;
    }

    @Deprecated
    boolean dependsOn(SdkFeature o) {
        // Only direct, exact-class dependencies count; subclasses and transitive dependencies do
        // not match.
        DependsOnFeatures annotation = getClass().getAnnotation(DependsOnFeatures.class);
        if (annotation != null)
            for (Class clazz : annotation.value())
                if (clazz.equals(o.getClass())) return true;
        return false;
    }

    @Deprecated
    boolean hasDependencies() {
        // An annotation with an empty list still counts as having dependencies.
        return getClass().getAnnotation(DependsOnFeatures.class) != null;
    }

    /**
     * Get the {@link SdkTask}s which depend on this feature
     */
    @Deprecated
    protected Collection<SdkTask> getTaskDependents() {
        return initTask.getTaskDependents();
    }

    /**
     * Method called before <i>executing</i> the feature's work; if this returns false, the process is technically <i>canceled</i>, otherwise it executes like normal
     *
     * @return boolean representing whether to continue the initialization or not.
     */
    protected boolean onPreExecute() {
        // Returning false makes FeatureInitTask cancel, which reports an init error to the
        // listener.
        return true;
    }

    protected R doInBackground() {
        return null;
    }

    /**
     * The identifier for this feature
     */
    @Deprecated
    public String getIdentifier() {
        return "";
    }

    /**
     * The version of this feature
     */
    @Deprecated
    public String getVersion() {
        return "";
    }

    protected void onPostExecute(R result) {
    }

    /**
     * Gets called with this feature's result when the task is canceled
     *
     * @param r The result of the initialization
     */
    protected void onCancelled(R r) {
    }

    protected void onContextSet() {

    }

    /**
     * Called after the sdk is set for the first time
     */
    public void onSdkSet() {
    }

    /**
     * Called to grab the default GpConfigurations from this feature
     */
    public GpConfigService.Settings getDefaultSettings() {
        return new GpConfigService.Settings();
    }

    /**
     * Set any additional dangerous permissions needed to be requested during init.
     *
     * @param permissions The instance of permissions set for the init object.
     */
    protected void onDeclareDangerousPermissions(Set<String> permissions) {
    }

    public void onRequestPermissionsResult(SdkPermissionsRegistrar permissionsRegistrar) {
    }

    /**
     * Update the settings of any feature which has an internal SdkSetting that can be updated
     *
     * @param settingsJson The json of settings received
     */
    public void onGpConfigUpdate(@NonNull JsonObject settingsJson) {
    }

    /**
     * Get the SDK's log interface.
     *
     * @return the logger instance held by the SDK.
     */
    public SdkLogger gpLog() {
        // Requires the sdk to be set first.
        return welsavelSdk.logger;
    }

}
