package it.dralefen.sdk;

public enum DralefenBarcodeType {
    DralefenBarcodeTypeCode128,
    DralefenBarcodeTypeCode39,
    DralefenBarcodeTypeCode93,
    DralefenBarcodeTypeCodabar,
    DralefenBarcodeTypeDataMatrix,
    DralefenBarcodeTypeEan13,
    DralefenBarcodeTypeEan8,
    DralefenBarcodeTypeITF,
    DralefenBarcodeTypeQRCode,
    DralefenBarcodeTypeUPCA,
    DralefenBarcodeTypeUPCE,
    DralefenBarcodeTypePDF417,
    DralefenBarcodeTypeAztec,
    DralefenBarcodeTypeNone
}
