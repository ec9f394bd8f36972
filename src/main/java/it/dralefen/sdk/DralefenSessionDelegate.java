/*
 * Lets a session ask for search parameters for a given image, with null allowed as the answer.
 */
package it.dralefen.sdk;

import androidx.annotation.Nullable;

public interface DralefenSessionDelegate {

    @Nullable
    DralefenSearchParameters searchParametersForImage(DralefenSession session, DralefenSearchImage searchImage);

}
