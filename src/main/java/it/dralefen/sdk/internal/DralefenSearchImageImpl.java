/*
 * Holds a search image and an optional anchor array, and can produce a smaller copy whose shorter
 * side matches a given length. scaleImageWithMinDimensionConstraint checks its inputs, takes the
 * scale from the shorter side, resizes through scaleBitmap and returns a new instance. scaleBitmap
 * is a separate method so tests can replace the resize.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenSearchImage;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

public class DralefenSearchImageImpl implements DralefenSearchImage {

    private Bitmap image;
    private Float[] anchor;

    private static final String ERROR_MESSAGE_INVALID_IMAGE = "An invalid image was provided to the search.";
    private static final String ERROR_MESSAGE_INVALID_CONSTRAINT = "An invalid constraint of %.2f was applied to the image scaling";

    public DralefenSearchImageImpl(Bitmap image, @Nullable Float[] anchor) {
        this.image = image;
        this.anchor = anchor;
    }

    @Override
    public Bitmap getImage() {
        return image;
    }

    @Nullable
    @Override
    public Float[] getAnchor() {
        return anchor;
    }

    /**
     * A null image, or a constraint of zero or less, throws DralefenError with type
     * IMAGE_PROCESSING.
     */
    public DralefenSearchImageImpl scaleImageWithMinDimensionConstraint(float constraint) {
        if (image == null) {
            throw new DralefenError(DralefenErrorType.IMAGE_PROCESSING, ERROR_MESSAGE_INVALID_IMAGE);
        }

        if (constraint <= 0) {
            throw new DralefenError(DralefenErrorType.IMAGE_PROCESSING, String.format(ERROR_MESSAGE_INVALID_CONSTRAINT, constraint));
        }

        float imageHeight = image.getHeight();
        float imageWidth = image.getWidth();

        // Scale relative to the smaller of the two dimensions
        float scalingConstraint = imageWidth / imageHeight > 1 ? imageHeight : imageWidth;

        Bitmap resultImage;
        // If the constraint reaches either dimension, the bitmap is only copied, never enlarged,
        // and the anchor values are left unchanged.
        if (constraint >= imageHeight || constraint >= imageWidth) {
            resultImage = image.copy(image.getConfig(), image.isMutable());
        } else {
            // Example: a 4000 by 3000 image with constraint 1000 uses the height 3000, so the
            // scale is about 0.333 and the int casts truncate the result to 1333 by 1000.
            float scale = constraint / scalingConstraint;
            int newImageHeight = (int) (imageHeight * scale);
            int newImageWidth = (int) (imageWidth * scale);

            resultImage = scaleBitmap(image, newImageWidth, newImageHeight);

            // Anchor values are multiplied in place, so this instance and the returned one share
            // the same scaled array; null entries stay null.
            if (anchor != null) {
                for (int i = 0; i < anchor.length; i++) {
                    Float value = anchor[i];
                    if (value != null) {
                        anchor[i] = anchor[i] * scale;
                    }
                }
            }
        }

        return new DralefenSearchImageImpl(resultImage, anchor);
    }

    @VisibleForTesting
    Bitmap scaleBitmap(Bitmap input, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(input, newWidth, newHeight, false);
    }
}
