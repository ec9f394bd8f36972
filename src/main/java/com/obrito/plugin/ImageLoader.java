/*
 * Loads remote images into ImageViews through one shared Picasso instance, built lazily, and
 * scales each image to fit its target view. loadImage checks its arguments and posts the load to
 * the UI thread with a 100 ms delay. The posted job gets the instance from getPicasso and attaches
 * a FitCenterTransform, which reads the target's measured size and falls back to the screen size;
 * fitCenter then scales the bitmap to fit inside that box, keeping its aspect ratio. The screen
 * size and the Picasso instance are static state shared by all callers, and the instance is
 * guarded by lock.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.sdk.utility.UiThreadUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Locale;

public final class ImageLoader {

    /**
     * Stays null until initScreenSize runs, which happens when the first FitCenterTransform is
     * constructed.
     */
    private static Integer screenWidth;
    private static Integer screenHeight;

    @SuppressLint("StaticFieldLeak")
    private static Picasso picasso;
    private static final Object lock = new Object();

    /**
     * Returns the cached instance, or builds one from the app context on first use. It returns
     * null while there is no app context, and after a failed build the field stays null, so the
     * next call tries again.
     */
    private static Picasso getPicasso() {
        synchronized (lock) {
            if (picasso != null) {
                return picasso;
            }
            Context context = ScriptManager.getInstance().getAppContext();
            if (context == null) {
                return null;
            }
            try {
                Picasso.Builder builder = new Picasso.Builder(context);
                builder.listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        Logger2.logException(e);
                    }
                });
                picasso = builder.build();
                if (Logger2.isLoggingEnabled()) {
                    picasso.setLoggingEnabled(true);
                }
            } catch (Throwable e) {
                Logger2.logException(e);
            }
            return picasso;
        }
    }

    public static void setLoggingEnabled(boolean enabled) {
        synchronized (lock) {
            // getPicasso takes the same lock again; Java monitors are reentrant, so the nested
            // synchronized block does not wait on itself.
            Picasso picasso = getPicasso();
            if (picasso != null) {
                picasso.setLoggingEnabled(enabled);
            }
        }
    }

    public static void loadImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Logger2.logError("SyPI", "Unable to load image. Bad url");
            return;
        }

        if (imageView == null) {
            Logger2.logError("SyPI", "Unable to load image. Null imageView");
            return;
        }

        // FitCenterTransform is created inside the posted job, so it reads the view's measured
        // size when the job runs, not when loadImage is called.
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                Picasso picasso = getPicasso();
                if (picasso != null) {
                    picasso.load(url).transform(new FitCenterTransform(imageView)).into(imageView);
                }
            }
        }, 100);
    }

    /**
     * Returns an empty string for a null or empty id, and loadImage rejects that empty url with an
     * error log.
     */
    public static String buildImageUrl(String id) {
        return TextUtils.isEmpty(id) ? "" : String.format("https://static.images.example/img/md5/%s", id);
    }

    static class FitCenterTransform implements Transformation {

        private final int width;
        private final int height;
        private final String cacheKey;

        public FitCenterTransform(View target) {
            initScreenSize();

            // An unmeasured view reports 0, so any size below 1 falls back to the cached screen
            // size. For example, a 0x0 view on a 1080x1920 screen gives width 1080 and height
            // 1920.
            final int dw = target.getMeasuredWidth();
            final int dh = target.getMeasuredHeight();
            this.width = ((dw < 1) ? screenWidth : dw);
            this.height = ((dh < 1) ? screenHeight : dh);

            // The key includes the target size, so Picasso caches a separate result for each width
            // and height.
            cacheKey = String.format(Locale.US, "GlideFitCenterTransform_w:%d_h:%d",
                width, height);
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            int w = width;
            int h = height;
            // MATCH_PARENT and WRAP_CONTENT are negative layout constants. They map to the screen
            // size or to the bitmap's own size.
            if (w == ViewGroup.LayoutParams.MATCH_PARENT) {
                w = screenWidth;
            } else if (w == ViewGroup.LayoutParams.WRAP_CONTENT) {
                w = bitmap.getWidth();
            }
            if (h == ViewGroup.LayoutParams.MATCH_PARENT) {
                h = screenHeight;
            } else if (h == ViewGroup.LayoutParams.WRAP_CONTENT) {
                h = bitmap.getHeight();
            }
            return fitCenter(bitmap, w, h);
        }

        @Override
        public String key() {
            return cacheKey;
        }
    }

    private static Bitmap fitCenter(Bitmap inputBitmap, int w, int h) {
        if (inputBitmap.getWidth() == w && inputBitmap.getHeight() == h) {
            return inputBitmap;
        }

        // Uses the smaller of the two ratios so the whole image fits. A 400x200 bitmap into a
        // 200x200 box gives ratios 0.5 and 1.0, so the scale is 0.5 and the result is 200x100.
        float minPercentage = Math.min((w * 1.0f) / inputBitmap.getWidth(),
                                        (h * 1.0f) / inputBitmap.getHeight());

        int newW = (int) (inputBitmap.getWidth() * minPercentage);
        int newH = (int) (inputBitmap.getHeight() * minPercentage);

        // Truncating to int can leave the size unchanged, and then the input is returned as is.
        if (inputBitmap.getWidth() == newW && inputBitmap.getHeight() == newH) {
            return inputBitmap;
        }

        // The new bitmap keeps the source's config, using ARGB_8888 when getConfig returns null,
        // and copies the source's alpha flag.
        final Bitmap bitmap = Bitmap.createBitmap(newW, newH, ImageLoader.getConfigOf(inputBitmap));
        ImageLoader.copyAlpha(inputBitmap, bitmap);

        final Canvas canvas = new Canvas(bitmap);
        Matrix m = new Matrix();
        m.setScale(minPercentage, minPercentage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(inputBitmap, m, paint);
        // Detaches the canvas from the result before recycling. The input bitmap is recycled, so
        // callers must not use it once a scaled copy has been returned.
        canvas.setBitmap(null);
        inputBitmap.recycle();
        return bitmap;
    }

    private static Bitmap.Config getConfigOf(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void copyAlpha(Bitmap fromBitmap, Bitmap toBitmap) {
        // setHasAlpha is only available from API 12, so older devices skip the copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return;
        }
        if (toBitmap != null) {
            toBitmap.setHasAlpha(fromBitmap.hasAlpha());
        }
    }

    /**
     * Reads the system display metrics once; later calls keep the first values.
     */
    private static void initScreenSize() {
        if (screenWidth == null) {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }
    }
}
