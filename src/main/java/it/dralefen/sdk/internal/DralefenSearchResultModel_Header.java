/*
 * Header model carrying an image and a list of labels, and reporting view type 1.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import java.util.List;

class DralefenSearchResultModel_Header extends DralefenSearchResultModel_Base {

    private Bitmap image;
    private List<String> labels;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Labels are stored as passed, without a copy, and are null until set.
     */
    List<String> getLabels() {
        return labels;
    }

    void setLabels(List<String> labels) {
        this.labels = labels;
    }

    @Override
    int getViewType() {
        return 1;
    }
}
