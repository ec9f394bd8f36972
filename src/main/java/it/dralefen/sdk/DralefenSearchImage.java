/*
 * An image to search, with an anchor that may be null.
 */
package it.dralefen.sdk;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface DralefenSearchImage {

    Bitmap getImage();

    @Nullable
    Float[] getAnchor();

}
