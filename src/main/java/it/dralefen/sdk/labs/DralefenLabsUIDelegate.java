package it.dralefen.sdk.labs;

/**
 * Labs hooks into the lens UI: told when batch capture builds a list of the chosen items.
 */
public interface DralefenLabsUIDelegate {
    void didCreateList(DralefenListDescriptor listDescriptor);
}
