/*
 * Runs a Play Services vision barcode detector over camera frames given as NV21 bytes. Each frame
 * is compressed to JPEG and decoded to a bitmap, which is then passed to the detector. Each
 * barcode found is wrapped as a BarcodeDetectorResult.
 */
package it.dralefen.sdk.internal.lens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DralefenBarcodeDetector implements DralefenDetector {

    private final BarcodeDetector detector;

    DralefenBarcodeDetector(Context context, int barcodeTypes) {
        detector = new BarcodeDetector.Builder(context.getApplicationContext())
                .setBarcodeFormats(barcodeTypes)
                .build();

    }

    @Override
    public List<DetectorResult> getDetectorResultsFromFrameData(byte[] frameData, int width, int height) {
        List<DetectorResult> detectorResults = new ArrayList<>();

        // Returns an empty list without decoding anything when the detector reports it is not
        // operational or no frame data is given.
        if (detector.isOperational() && frameData != null) {

            Bitmap bitmap = convertNV21BytesToBitmap(frameData, width, height);

            Frame barcodeFrame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .build();

            SparseArray<Barcode> barcodeResults = detector.detect(barcodeFrame);
            if (barcodeResults != null) {
                List<Barcode> barcodes = sparseArrayToList(barcodeResults);
                for (Barcode barcode : barcodes) {
                    detectorResults.add(new BarcodeDetectorResult(barcode));
                }
            }

            // The bitmap is recycled only after detection, once the results have been wrapped;
            // only the barcode objects are kept.
            bitmap.recycle();
        }

        return detectorResults;
    }

    /**
     * NV21 holds width*height luma bytes plus half as many chroma bytes, so a 640x480 frame needs
     * 460800 bytes. The whole frame is compressed at JPEG quality 50 and decoded back into a
     * Bitmap for the vision Frame.
     */
    public Bitmap convertNV21BytesToBitmap(byte[] nv21, int width, int height) {
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Rect rect = new Rect(0, 0, width, height);
        yuvImage.compressToJpeg(rect, 50, out);

        byte[] imageBytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Copies the values in SparseArray index order, which follows ascending keys, and drops the
     * keys; returns null for null input.
     */
    public List<Barcode> sparseArrayToList(SparseArray<Barcode> sparseArray) {
        List<Barcode> items = null;
        if (sparseArray != null) {
            items = new ArrayList<>(sparseArray.size());
            for (int i = 0; i < sparseArray.size(); i++) {
                items.add(sparseArray.valueAt(i));
            }
        }
        return items;
    }

}
