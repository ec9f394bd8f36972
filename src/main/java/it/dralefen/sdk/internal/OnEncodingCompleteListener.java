package it.dralefen.sdk.internal;

/**
 * Told when an image has been encoded for transport, with its Base64 text, or that it could not be.
 */
interface OnEncodingCompleteListener {

    void onEncodingComplete(String imageBytes);

    void onEncodingError();
}
