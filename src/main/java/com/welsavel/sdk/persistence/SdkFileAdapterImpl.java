/*
 * Resolves the app's cache and files directories, both internal and external, from the context
 * held by an SDK feature. Each directory is created if it is missing. If a directory cannot be
 * resolved or created, a warning or debug line is logged and null is returned. External
 * directories are only looked up while external storage reports as mounted.
 */
package com.welsavel.sdk.persistence;

import android.content.Context;
import android.os.Environment;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;

import java.io.File;

public class SdkFileAdapterImpl implements SdkFileAdapter {

    private final Context context;

    /**
     * The feature must already carry a context, otherwise construction throws
     * IllegalStateException.
     */
    public SdkFileAdapterImpl(SdkFeature feature) {
        if (feature.getContext() == null) {
            throw new IllegalStateException("Cannot get directory before context has been set. Call WelsavelSdk.with() first");
        }
        this.context = feature.getContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getCacheDir() {
        return ensureDirectory(context.getCacheDir());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getExternalCacheDir() {
        // When storage is not mounted, null goes into ensureDirectory, which logs it and returns
        // null, so callers must handle a null result.
        return ensureDirectory(
                isExternalStorageMounted() ? context.getExternalCacheDir() : null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getFilesDir() {
        return ensureDirectory(context.getFilesDir());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getExternalFilesDir() {
        return ensureDirectory(
                isExternalStorageMounted() ? context.getExternalFilesDir(null) : null);
    }

    /**
     * Returns the directory when it already exists or mkdirs creates it, including missing
     * parents. It returns null for a null input or a failed creation.
     */
    File ensureDirectory(File dir) {
        if (dir != null) {
            if (dir.exists() || dir.mkdirs()) {
                return dir;
            } else {
                WelsavelSdk.getLogger().w("WelsavelSdk", "Couldn't create file");
            }
        } else {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Null File");
        }

        return null;
    }

    boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts; read-only or removed states fall through to
        // the warning and false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        WelsavelSdk.getLogger().w("WelsavelSdk",
                "External Storage is not mounted and/or writable\n"
                        + "Have you declared android.permission.WRITE_EXTERNAL_STORAGE in the manifest?");

        return false;
    }
}
