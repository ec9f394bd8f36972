/*
 * Callback that receives a layer's title whenever it changes; the title may be null.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

interface DralefenLayerListener {
    void onTitleUpdate(@Nullable String title);
}
