/*
 * Wraps one mapped search result and its index in the input list as a row model of view type 3,
 * turning the item's string fields into display text. Each getter falls back to an empty string
 * when the item or field is null, or to null for the image, so view holders can set text without
 * checks. Prices are parsed as floats and formatted as currency in the default locale. A sale
 * price is produced only when both values parse and the second is strictly lower than the price.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.util.Logging;

import java.text.NumberFormat;
import java.util.Locale;

class DralefenSearchResultModel_ResultsItem extends DralefenSearchResultModel_Base {

    private final DralefenMappedSearchResultItem item;
    /**
     * Index in the list given to the adapter's setResults, so skipped null entries still leave
     * gaps; the view holder stores it as the row's tag for click callbacks.
     */
    private final int position;

    DralefenSearchResultModel_ResultsItem(DralefenMappedSearchResultItem item, int position) {
        this.item = item;
        this.position = position;
    }

    int getPosition() {
        return position;
    }

    @Nullable
    String getImageUrl() {
        if (item == null) {
            return null;
        }

        // Uses the brand when non-empty, otherwise the category, which may itself be null or
        // empty.
        return !TextUtils.isEmpty(item.getBrand()) ? item.getBrand() : item.getCategory();
    }

    String getHeadline() {
        return item != null && item.getDescription() != null ? item.getDescription() : "";
    }

    String getName() {
        return item != null && item.getSubtitle() != null ? item.getSubtitle() : "";
    }

    String getPrice() {
        return item != null && item.getPrice() != null ? formatPrice(item.getPrice()) : "";
    }

    String getSalePrice() {
        return item != null && shouldShowSalePrice(item.getPrice(), item.getIdentifier()) ? formatPrice(item.getIdentifier()) : "";
    }

    /**
     * Example: "12.5" with a US default locale becomes "$12.50". A string that is not a number is
     * returned unchanged instead of failing.
     */
    private String formatPrice(String priceString) {
        try {
            float priceFloat = Float.valueOf(priceString);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            return format.format(priceFloat);
        } catch (NumberFormatException e) {
            return priceString;
        }
    }

    @VisibleForTesting
    boolean shouldShowSalePrice(String priceString, String salePriceString) {
        if (TextUtils.isEmpty(priceString)) {
            return false;
        }

        if (TextUtils.isEmpty(salePriceString)) {
            return false;
        }

        try {
            float price = Float.valueOf(priceString);
            float salePrice = Float.valueOf(salePriceString);
            return salePrice < price;
        } catch (NumberFormatException e) {
            Logging.getInstance().e("Dralefen", "shouldShowSalePrice", e);
        }

        return false;
    }

    @Override
    int getViewType() {
        // Must match case 3 in DralefenSearchResultsAdapter.onCreateViewHolder.
        return 3;
    }
}
