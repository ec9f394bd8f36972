/*
 * Builds the animation item for a tap thumbnail. createThumbnailItem loads the thumbnail animation
 * resource, inflates the thumbnail layout and fills its image view with a bitmap made from a
 * camera frame. decodeYuvToBitmap compresses the NV21 frame to an in-memory JPEG and decodes it
 * back into a Bitmap. When a rotation is given it rotates the bitmap, then hands it to BitmapUtils
 * for a centered circular crop. The animation, listener and view go to the BaseTapAnimationItem
 * constructor.
 */
package it.dralefen.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class ThumbnailAnimationItem extends BaseTapAnimationItem {

    /**
     * Lets tests pass the animation, listener and view directly, without loading resources or
     * decoding a frame.
     */
    @VisibleForTesting
    ThumbnailAnimationItem(Animation animation, TapAnimationItemCompleteListener listener, View view) {
        super(animation, listener, view);
    }

    /**
     * Construct a new thumbnail animation item.
     * @param frameData The current viewfinder frame data.
     */
    static ThumbnailAnimationItem createThumbnailItem(Context context, TapAnimationItemCompleteListener listener, byte[] frameData, int height, int width, int rotation) {

        Animation thumbnailAnimation = AnimationUtils.loadAnimation(context, R.anim.dralefen_anim_thumbnail);

        // create thumbnail view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view is created detached and its root layout params
        // are not applied by this call.
        @SuppressLint("InflateParams") View thumbnailView = inflater.inflate(R.layout.dralefen_thumbnail_view, null);

        ImageView imageView = thumbnailView.findViewById(R.id.thumbnail_image_view);
        imageView.setImageBitmap(decodeYuvToBitmap(frameData, height, width, rotation));

        return new ThumbnailAnimationItem(thumbnailAnimation, listener, thumbnailView);
    }

    private static Bitmap decodeYuvToBitmap(byte[] frameData, int height, int width, int rotation) {

        Bitmap bmp = null;

        if (frameData != null) {

            // YuvImage takes width before height, the reverse of this method's parameter order.
            // The Rect below covers the whole frame, for example 0,0 to 640,480 for a 640 by 480
            // frame.
            YuvImage yuvImage = new YuvImage(frameData, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] imageBytes = baos.toByteArray();
            bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            try {
                baos.close();
            } catch (IOException e) {
                //Nothing to handle here.
            }
        }

        if (rotation != 0) {
            // Rotation is in degrees, so 90 turns a 640 by 480 bitmap into 480 by 640. With no
            // frame data, bmp is still null here and rotateBitmap returns null.
            bmp = rotateBitmap(bmp, rotation);
        }

        BitmapUtils utils = new BitmapUtils();

        bmp = utils.cropCenterCircle(bmp);

        return bmp;
    }

    private static Bitmap rotateBitmap(Bitmap bmp, int rotation) {

        Bitmap rotatedBitmap = null;
        if (bmp != null) {
            Matrix rotatedMatrix = new Matrix();
            rotatedMatrix.postRotate(rotation);
            rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotatedMatrix, true);
        }
        return rotatedBitmap;
    }
}
