/*
 * Holds the string fields of one mapped search result, each returned exactly as stored, except the
 * image URL, which getImageUrl turns into an absolute https or http address on every read.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

class DralefenMappedSearchResultItem {

    private String name;
    private String subtitle;
    private String imageUrl;
    private String description;
    private String link;
    private String category;
    private String price;
    private String identifier;
    private String brand;

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getSubtitle() {
        return subtitle;
    }

    void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    String getCategory() {
        return category;
    }

    void setCategory(String category) {
        this.category = category;
    }

    String getPrice() {
        return price;
    }

    void setPrice(String price) {
        this.price = price;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    String getBrand() {
        return brand;
    }

    void setBrand(String brand) {
        this.brand = brand;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    String getImageUrl() {
        if (TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }

        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            return imageUrl;
        } else if (imageUrl.startsWith("//")) {
            return "https:" + imageUrl;
        } else {
            return "https://" + imageUrl;
        }
    }
}
