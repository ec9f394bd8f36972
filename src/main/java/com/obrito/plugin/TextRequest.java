package com.obrito.plugin;

/**
 * Server request created with both request flags turned off.
 */
public class TextRequest extends SypiRequest {

    public TextRequest(String path) {
        // Every instance differs only by path.
        super(path, false, false);
    }
}
