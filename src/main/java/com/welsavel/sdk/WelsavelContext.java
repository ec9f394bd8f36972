package com.welsavel.sdk;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * A feature's context: the app's context, with the files and cache directories scoped to the
 * feature's path under them. getApplicationContext() still returns the app's.
 */
public class WelsavelContext extends ContextWrapper {
    private final String path;

    /**
     * @param identifier the feature's identifier, which its path already ends with
     * @param path       the feature's path, relative to the app's directories
     */
    public WelsavelContext(Context base, String identifier, String path) {
        super(base);
        this.path = path;
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), path);
    }

    @Override
    public File getCacheDir() {
        return new File(super.getCacheDir(), path);
    }
}
