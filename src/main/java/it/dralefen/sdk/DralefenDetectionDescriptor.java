package it.dralefen.sdk;

/**
 * What a scanner detected on the device, before any search.
 */
public abstract class DralefenDetectionDescriptor {

    public static final class DralefenBarcodeDetectionDescriptor extends DralefenDetectionDescriptor {
        private final DralefenBarcode barcode;

        public DralefenBarcodeDetectionDescriptor(DralefenBarcode barcode) {
            this.barcode = barcode;
        }

        public DralefenBarcode getBarcode() {
            return barcode;
        }
    }
}
