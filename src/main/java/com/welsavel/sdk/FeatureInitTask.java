/*
 * Runs one SdkFeature's initialization as a prioritized async task and forwards each lifecycle
 * step to the feature's own hooks. onPreExecute asks the feature whether to go on and cancels the
 * task if not. The background step calls the feature's work only when the task is not cancelled.
 * The outcome reaches the feature's initListener: initSuccessful after a normal finish, or
 * initError with an SdkFeatureInitException after cancellation.
 */
package com.welsavel.sdk;

import com.welsavel.sdk.concurrent.SdkPriorityAsyncTask;
import com.welsavel.sdk.concurrent.SdkTaskDependentException;
import com.welsavel.sdk.concurrent.SdkTaskPriority;

/**
 * AsyncTask used to run the initialization work of an {@link SdkFeature}.
 *
 * @param <Result> The result to perform some work to, passed into onPostExecute(Result)
 */
class FeatureInitTask<Result> extends SdkPriorityAsyncTask<Void, Void, Result> {
    /**
     * Supplies the hooks called at each stage, plus the initListener and identifier used to report
     * the outcome.
     */
    private final SdkFeature<Result> feature;

    public FeatureInitTask(SdkFeature<Result> sdkFeature) {
        feature = sdkFeature;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The task is cancelled unless the feature agrees to continue without failing.
        try {
            if (!feature.onPreExecute()) {
                this.cancel(true);
            }
        } catch (SdkTaskDependentException e) {
            this.cancel(true);
            throw e;
        } catch (Exception e) {
            WelsavelSdk.getLogger().e("WelsavelSdk", "Caught in onPreExecute()", e);
            this.cancel(true);
        } catch (Error e) {
            this.cancel(true);
            throw e;
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        return runInitialization(params);
    }

    protected Result runInitialization(Void... params) {
        Result result = null;
        // A task cancelled in onPreExecute skips the feature's work entirely, so onCancelled
        // receives a null result.
        if (!isCancelled()) {
            result = feature.doInBackground();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        // The feature's own hook runs before the listener learns of success.
        feature.onPostExecute(result);
        feature.initListener.initSuccessful(result);
    }

    @Override
    protected void onCancelled(Result result) {
        feature.onCancelled(result);
        String msg = feature.getIdentifier() + " Initialization was cancelled";
        SdkFeatureInitException exception = new SdkFeatureInitException(msg);
        feature.initListener.initError(exception);
    }

    /**
     * Fixed for every feature, regardless of which feature it runs.
     */
    public SdkTaskPriority getTaskPriority() {
        return SdkTaskPriority.MAJOR;
    }

}
