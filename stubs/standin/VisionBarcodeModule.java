// Stand-in for the barcode module of Google Play services on the device, the part of barcode detection
// that play-services-vision's BarcodeDetector leaves to Play services (it loads the module's detector
// creator through DynamiteModule, which ShadowDynamiteModule stands in for). Its detectors find every
// barcode of the formats asked for in a frame, as Play services report them, by handing on to zxing.
package standin;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.vision.zzf;
import com.google.android.gms.internal.vision.zzg;
import com.google.android.gms.internal.vision.zzi;
import com.google.android.gms.internal.vision.zzp;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The module's detector creator, as play-services-vision asks for it by class and interface name. */
public class VisionBarcodeModule extends Binder implements zzi
{
    static final String CREATOR = "com.google.android.gms.vision.barcode.ChimeraNativeBarcodeDetectorCreator";
    private static final String CREATOR_INTERFACE = "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetectorCreator";

    /** Play services' barcode formats and zxing's, pair by pair. */
    private static final int[] FORMATS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
        Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E,
        Barcode.PDF417, Barcode.AZTEC};
    private static final List<BarcodeFormat> ZXING_FORMATS = Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
        BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
        BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
        BarcodeFormat.AZTEC);

    VisionBarcodeModule()
    {
        attachInterface(this, CREATOR_INTERFACE);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    /** A detector of the options' formats (a bit set of them; none set means all). */
    @Override
    public zzg zza(IObjectWrapper context, zzf options)
    {
        return new Detector(options.zzbm);
    }

    private static final class Detector extends Binder implements zzg
    {
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        Detector(int formats)
        {
            List<BarcodeFormat> wanted = new ArrayList<>();
            for (int i = 0; i < FORMATS.length; i++)
            {
                if (formats == Barcode.ALL_FORMATS || (formats & FORMATS[i]) != 0)
                {
                    wanted.add(ZXING_FORMATS.get(i));
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }

        /** The barcodes of a grayscale frame, the size that its metadata gives. */
        @Override
        public Barcode[] zza(IObjectWrapper grayscale, zzp metadata)
        {
            byte[] luminance = new byte[metadata.width * metadata.height];
            ((ByteBuffer) ObjectWrapper.unwrap(grayscale)).duplicate().get(luminance);
            return detect(new PlanarYUVLuminanceSource(luminance, metadata.width, metadata.height, 0, 0, metadata.width, metadata.height, false));
        }

        /** The barcodes of a bitmap frame. */
        @Override
        public Barcode[] zzb(IObjectWrapper bitmap, zzp metadata)
        {
            Bitmap frame = ObjectWrapper.unwrap(bitmap);
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            return detect(new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels));
        }

        private Barcode[] detect(LuminanceSource frame)
        {
            Result[] results;
            try
            {
                results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(new BinaryBitmap(new HybridBinarizer(frame)), hints);
            }
            catch (NotFoundException e)
            {
                return new Barcode[0];
            }
            Barcode[] barcodes = new Barcode[results.length];
            for (int i = 0; i < results.length; i++)
            {
                Barcode barcode = new Barcode();
                barcode.format = FORMATS[ZXING_FORMATS.indexOf(results[i].getBarcodeFormat())];
                barcode.rawValue = results[i].getText();
                barcode.displayValue = results[i].getText();
                ResultPoint[] points = results[i].getResultPoints();
                barcode.cornerPoints = new Point[points.length];
                for (int j = 0; j < points.length; j++)
                {
                    barcode.cornerPoints[j] = new Point(Math.round(points[j].getX()), Math.round(points[j].getY()));
                }
                barcodes[i] = barcode;
            }
            return barcodes;
        }

        /** Releases the detector: it holds nothing. */
        @Override
        public void zzm()
        {
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
