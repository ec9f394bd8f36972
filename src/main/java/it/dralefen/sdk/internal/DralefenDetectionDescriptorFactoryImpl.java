/*
 * Converts a Play Services vision barcode into the SDK's barcode detection descriptor. It maps the
 * numeric format to the SDK barcode type and keeps the barcode's display value as its text.
 */
package it.dralefen.sdk.internal;

import com.google.android.gms.vision.barcode.Barcode;

import it.dralefen.sdk.DralefenBarcode;
import it.dralefen.sdk.DralefenBarcodeType;
import it.dralefen.sdk.DralefenDetectionDescriptor;

public class DralefenDetectionDescriptorFactoryImpl implements DralefenDetectionDescriptorFactory {

    @Override
    public DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor create(Barcode barcode) {
        // Each call builds a new descriptor around a newly mapped barcode; nothing is cached.
        return new DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor(toDralefenBarcode(barcode));
    }

    /**
     * The type depends only on barcode.format; no other field of the barcode affects the mapping.
     */
    private DralefenBarcode toDralefenBarcode(Barcode barcode) {
        DralefenBarcodeType type;
        // Maps Play Services formats one to one. Any other format becomes DralefenBarcodeTypeNone
        // instead of failing.
        switch (barcode.format) {
            case Barcode.CODE_128:
                type = DralefenBarcodeType.DralefenBarcodeTypeCode128;
                break;
            case Barcode.CODE_39:
                type = DralefenBarcodeType.DralefenBarcodeTypeCode39;
                break;
            case Barcode.CODE_93:
                type = DralefenBarcodeType.DralefenBarcodeTypeCode93;
                break;
            case Barcode.CODABAR:
                type = DralefenBarcodeType.DralefenBarcodeTypeCodabar;
                break;
            case Barcode.DATA_MATRIX:
                type = DralefenBarcodeType.DralefenBarcodeTypeDataMatrix;
                break;
            case Barcode.EAN_13:
                type = DralefenBarcodeType.DralefenBarcodeTypeEan13;
                break;
            case Barcode.EAN_8:
                type = DralefenBarcodeType.DralefenBarcodeTypeEan8;
                break;
            case Barcode.ITF:
                type = DralefenBarcodeType.DralefenBarcodeTypeITF;
                break;
            case Barcode.QR_CODE:
                type = DralefenBarcodeType.DralefenBarcodeTypeQRCode;
                break;
            case Barcode.UPC_A:
                type = DralefenBarcodeType.DralefenBarcodeTypeUPCA;
                break;
            case Barcode.UPC_E:
                type = DralefenBarcodeType.DralefenBarcodeTypeUPCE;
                break;
            case Barcode.PDF417:
                type = DralefenBarcodeType.DralefenBarcodeTypePDF417;
                break;
            case Barcode.AZTEC:
                type = DralefenBarcodeType.DralefenBarcodeTypeAztec;
                break;
            // Covers format constants not listed above. The barcode is still produced with its
            // display value, only typed as none.
            default:
                type = DralefenBarcodeType.DralefenBarcodeTypeNone;
                break;
        }

        // Example: format Barcode.QR_CODE with display value "ABC" becomes a QR-code-typed barcode
        // holding "ABC". The display value is used here, not the raw value.
        return new DralefenBarcode(type, barcode.displayValue);
    }
}
