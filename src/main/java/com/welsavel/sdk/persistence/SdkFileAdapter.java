package com.welsavel.sdk.persistence;

import java.io.File;

/**
 * The directories the SDK may write to; each is null when unavailable.
 */
public interface SdkFileAdapter {
    File getCacheDir();

    File getExternalCacheDir();

    File getFilesDir();

    File getExternalFilesDir();
}
