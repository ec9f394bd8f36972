/*
 * Deprecated listener with separate callbacks for open success and failure.
 */
package it.dralefen.sdk;

@Deprecated
public interface OnDralefenOpenListener {
    @Deprecated
    void onDralefenOpenSuccess();

    @Deprecated
    void onDralefenOpenFailed();
}
