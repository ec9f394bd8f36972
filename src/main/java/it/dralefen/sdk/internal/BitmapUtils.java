/*
 * Bitmap helpers: circular crop, PNG save to a path, aspect-preserving scaling, and conversion of
 * NV21 camera frames to a bitmap with optional rotation. A null input to any of these returns
 * null, and saveBitmapToFile also returns without writing when the path is empty.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import it.dralefen.sdk.internal.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BitmapUtils {

    Bitmap cropCenterCircle(Bitmap image) {
        Bitmap result = null;

        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            // Takes the shorter side rounded down to an even number. For example, 301x201 gives
            // 200, so the radius is 100.
            int cropSize = (h > w ? 2 * (w / 2) : 2 * (h / 2));
            result = cropToCircle(image, cropSize/2);
        }

        return result;
    }

    Bitmap cropToCircle(Bitmap image, int radius) {
        Bitmap result = null;

        if (image != null) {
            final int centerX = image.getWidth()/2;
            final int centerY = image.getHeight()/2;

            final Paint paint = new Paint();
            paint.setAntiAlias(true);

            final Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());

            result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);

            // Clears the canvas to transparent and draws an opaque circle. SRC_IN then keeps image
            // pixels only inside that circle. The output keeps the input size, with transparent
            // corners rather than a trimmed square.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(image, rect, rect, paint);
        }

        return result;
    }

    void saveBitmapToFile(String fullFilePath, Bitmap bitmap) throws Exception {

        if (TextUtils.isEmpty(fullFilePath)) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored. Any existing file at the path
        // is overwritten.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] byteArray = bytes.toByteArray();
        bytes.flush();
        bytes.close();
        File file = new File(fullFilePath);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(byteArray);
        fos.flush();
        fos.close();
    }

    Bitmap scaleBitmap(Bitmap image, float newSize) {
        Bitmap result = null;

        if (image != null) {
            float h = image.getHeight();
            float w = image.getWidth();
            float ratio  = w / h;

            // Sets the longer side to newSize and keeps the aspect ratio. For example, 400x200
            // (ratio 2) with newSize 200 gives 200x100, and 200x400 (ratio 0.5) gives 100x200. The
            // casts truncate fractions.
            float newHeight = (ratio > 1f ? newSize / ratio : newSize);
            float newWidth = (ratio > 1f ? newSize : newSize * ratio);

            result = Bitmap.createScaledBitmap(image, (int) newWidth, (int) newHeight, false);
        }

        return result;
    }

    public Bitmap getBitmapFromNV21FrameData(byte[] data, int width, int height){
        return getBitmapFromNV21FrameData(data, width, height, 0);
    }
    public Bitmap getBitmapFromNV21FrameData(byte[] data, int width, int height, int rotationDegrees){
        Bitmap bitmap = null;
        if (data != null) {
            // The frame bytes are copied before wrapping. The frame is then compressed to JPEG at
            // quality 100 and decoded back, so the result passes through lossy compression.
            YuvImage yuvImage = new YuvImage(Arrays.copyOf(data, data.length), ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] imageBytes = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            try {
                baos.close();
            } catch (IOException e) {
                Logging.getInstance().e("Dralefen", "getBitmapFromNV21FrameData", e);
            }
            if(rotationDegrees != 0){
                bitmap = rotateBitmap(bitmap, rotationDegrees);
            }
        }
        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees){
        Matrix matrix = new Matrix();
        // Rotation is applied through createBitmap, which sizes the output to the rotated bounds,
        // so a 90-degree turn swaps width and height. The filter flag smooths the resampling.
        matrix.postRotate(rotationDegrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return rotated;
    }
}
