/*
 * Contract for turning a Play Services vision barcode into a barcode detection descriptor.
 */
package it.dralefen.sdk.internal;

import com.google.android.gms.vision.barcode.Barcode;

import it.dralefen.sdk.DralefenDetectionDescriptor;

public interface DralefenDetectionDescriptorFactory {
    DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor create(Barcode barcode);
}
