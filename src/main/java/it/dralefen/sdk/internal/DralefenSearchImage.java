/*
 * Holds a bitmap with optional anchor coordinates and builds a downscaled copy whose shorter side
 * matches a requested minimum. Anchor values are multiplied by the same scale factor. A null image
 * or a constraint of zero or less throws DralefenError with type IMAGE_PROCESSING.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

public class DralefenSearchImage {

    private static final String ERROR_MESSAGE_INVALID_IMAGE = "An invalid image was provided to the search.";
    private static final String ERROR_MESSAGE_INVALID_CONSTRAINT =
            "An invalid constraint of %.2f was applied to the image scaling";

    private Bitmap image;
    private Float[] anchor;

    public DralefenSearchImage(Bitmap image, Float[] anchor) {
        this.image = image;
        this.anchor = anchor;
    }

    public Bitmap getImage() {
        return image;
    }

    public Float[] getAnchor() {
        return anchor;
    }

    public DralefenSearchImage scaleImageWithMinDimensionConstraint(float minDimensionConstraint) {
        if (image == null) {
            throw new DralefenError(DralefenErrorType.IMAGE_PROCESSING, ERROR_MESSAGE_INVALID_IMAGE);
        }
        if (minDimensionConstraint <= 0) {
            String errorMessage = String.format(ERROR_MESSAGE_INVALID_CONSTRAINT, minDimensionConstraint);
            throw new DralefenError(DralefenErrorType.IMAGE_PROCESSING, errorMessage);
        }

        float imageHeight = image.getHeight();
        float imageWidth = image.getWidth();
        // If either side is already smaller than the constraint, no scaling happens; a new wrapper
        // around the same bitmap and anchor array is returned.
        if (minDimensionConstraint > imageHeight || minDimensionConstraint > imageWidth) {
            return new DralefenSearchImage(image, anchor);
        }

        float ratio = imageWidth / imageHeight;
        // Landscape images scale by height; portrait and square images scale by width. For
        // example, 4000x3000 with a constraint of 600 gives a scale of 0.2 and a size of 800x600.
        float dimensionOfIntestest = ratio > 1 ? imageHeight : imageWidth;

        float scale = minDimensionConstraint / dimensionOfIntestest;

        // Casting truncates, so a side can land one pixel below the exact product.
        int newHeight = (int) (imageHeight * scale);
        int newWidth = (int) (imageWidth * scale);

        Bitmap scaledBitmap = scaleBitmap(image, newWidth, newHeight);

        // The anchor array is updated in place and passed on. This instance and the returned one
        // share it, so this instance's anchor is scaled too.
        if (anchor != null) {
            for (int i = 0; i < anchor.length; ++i) {
                if (anchor[i] != null) {
                    anchor[i] = anchor[i] * scale;
                }
            }
        }

        return new DralefenSearchImage(scaledBitmap, anchor);
    }

    /**
     * Kept as a separate method so tests can override it; passing false turns off bitmap
     * filtering.
     */
    @VisibleForTesting
    Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
    }
}
