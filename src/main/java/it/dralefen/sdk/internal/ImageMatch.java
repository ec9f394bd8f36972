package it.dralefen.sdk.internal;

import android.graphics.PointF;

/**
 * One match the native matcher found in a frame: its score, the metadata of the catalog image it
 * matched, and the corners of that image in the frame. The field names are the ones the native
 * library fills.
 */
public class ImageMatch {
    public float match_score;
    public String meta_data;
    public PointF[] corners;
}
