package com.welsavel.sdk.concurrent;

import android.os.AsyncTask;

/**
 * Base of the SDK's background tasks: the platform AsyncTask, whose work runs on the executor it
 * is given and whose results are delivered on the main thread.
 */
@SuppressWarnings("deprecation")
public abstract class SdkAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
}
