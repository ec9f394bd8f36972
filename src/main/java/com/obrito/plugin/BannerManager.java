package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the last banner response plus a per-position index of it. The loading flag and both fields
 * are guarded by lock. The network call itself runs outside the lock.
 */
public class BannerManager {

    private final ScriptManager plugin;
    private       AccountManager2     config;

    private final Object lock            = new Object();
    private boolean      loading         = false;
    // Map<String, JsonArray> banner_position_name -> array of banner for that position;
    private JsonObject   banners;
    /**
     * Raw last response. Lookups read "banners" and "image_recs" from it. It is null before the
     * first completed fetch and after clear().
     */
    private JsonObject   response;

    /** Create instance of the banner manager. */
    BannerManager(ScriptManager plugin) {
        this.plugin = plugin;
    }

    void init(){
        config = plugin.getAuthManager();
    }

    /** Test to see if the banner manager is idle and has no banners loaded. */
    boolean isIdle() {
        // True only when no fetch is running and nothing has been loaded yet.
        synchronized(lock) {
            return !loading
                    && banners == null;
        }
    }

    /** Fetches the banners from the server. */
    void fetchBanners() {
        synchronized(lock) {
            // Check-and-set under the lock lets only one fetch run at a time. A concurrent caller
            // returns at once and dispatches no event of its own.
            if (loading) {
                // there is already a fetch in process, just exit
                return;
            }
            loading = true;
        }

        try {
            fetchBannersFromNetwork();
        } finally {
            // Runs even if the fetch throws, so the flag is always reset and BANNERS listeners
            // always hear that the fetch ended.
            synchronized(lock) {
                loading = false;
            }
            plugin.dispatchEvent(PlugInEventListener.PlugInEvent.BANNERS);
        }
    }

    /**
     * Performs a fetch for the banner info.
     */
    private void fetchBannersFromNetwork() {
        Logger2.logDebug("", "Fetching Banners");
        SypiRequest req = new TextRequest("banners");
        JsonObject bannerResponse;
        try {
            bannerResponse = req.fetchResponse();
        } catch (SdkNetworkException e) {
            // A network failure is treated as an empty response. Both fields then become empty
            // objects, not null, and not the values from an older fetch.
            Logger2.logException(e);
            bannerResponse = new JsonObject();
        }

        // create a json object for position name to array items for that position name
        JsonObject parsedBanners = new JsonObject();
        JsonArray banners = JsonTool.getJsonArray(bannerResponse, "banners");
        if(banners!=null && banners.size() > 0){
            // Create an array of banners for each position
            JsonArray imageRecs = JsonTool.getJsonArray(bannerResponse, "image_recs");
            if(imageRecs!=null && imageRecs.size() > 0) {

                // Each banner takes "image" from the image record at the same index. Grouping only
                // happens when both arrays are non-empty. Example: banners A(home), B(home),
                // C(footer) give {"home":[A,B], "footer":[C]}.
                int size = banners.size();
                for(int i=0; i < size; i++){
                    JsonObject banner = (JsonObject) banners.get(i);
                    banner.add("image", ((JsonObject)imageRecs.get(i)).get("image"));
                    String positionName = JsonTool.getStringOrEmpty(banner,"position_name");
                    JsonArray bannersByPosition = JsonTool.getJsonArray(parsedBanners, positionName);
                    if(bannersByPosition == null) {
                        bannersByPosition = new JsonArray();
                        parsedBanners.add(positionName, bannersByPosition);
                    }
                    bannersByPosition.add(banner);
                }
            }
        }

        // update the banner object instances
        synchronized(lock) {
            // Both fields are swapped together under the lock, so a reader never sees the index
            // from one fetch with the response from another.
            this.banners = parsedBanners;
            this.response = bannerResponse;
        }
    }

    /** Clear the current banners. */
    void clear() {
        synchronized(lock) {
            this.banners = null;
            this.response = null;
        }
    }

    /** JsonObject of all banners - Map<String, JsonArray> banner_position_name -> array of banner for that position */
    JsonObject getBanners() {
        return banners;
    }

    public PromoBanner getBanner(String position, String bannerLabel){

        // An empty label returns null without searching.
        if(TextUtils.isEmpty(bannerLabel)) {
            return null;
        }

        return findBanner(position, bannerLabel, false);
    }

    /**
     * Retrieves the banner associated with the position and bannerId - the matching banner must have an image set or
     * null is returned.  If no match is found, looks for any banner for the position name that has an image.
     */
    PromoBanner getBannerWithFallback(String position, String bannerId){

        if(TextUtils.isEmpty(bannerId)) {
            return null;
        }

        // Exact label first. If no banner with that label has an image, any banner at the position
        // that has an image is used.
        PromoBanner bannerContent = findBanner(position, bannerId, false);
        if(bannerContent==null) {
            bannerContent = findBanner(position, null, true);
        }

        return bannerContent;
    }

    /**
     * Searches for a banner that has a non-empty imageUrl
     * @param position The banner position name
     * @param bannerId The banner ID (or label)
     * @param fallback If true, will search for any banner that matches on position name only ignoring the label
     * @return A banner content or null
     */
    public PromoBanner findBanner(String position, String bannerId, boolean fallback){

        // While ScriptManager reports configured, the result comes from
        // UiDemoActivity.buildActionResult and the loaded data is ignored.
        if(ScriptManager.isConfigured()) {
            return UiDemoActivity.buildActionResult(position, bannerId, fallback);
        }

        JsonArray imageRecs;
        JsonArray banners;
        // Only the array references are read under the lock. The loop below runs outside it on
        // those arrays.
        synchronized(lock) {
            if (response == null || TextUtils.isEmpty(position))
                return null;
            imageRecs = JsonTool.getJsonArray(response, "image_recs");
            banners = JsonTool.getJsonArray(response, "banners");
        }

        if (banners == null)
            return null;

        for (JsonElement possible : banners) {
            JsonObject banner = possible.getAsJsonObject();
            // A JSON null position name counts as "".
            String positionName = !banner.get("position_name").isJsonNull() ? banner.get("position_name").getAsString() : "";
            // Position and label match case-insensitively. The first match in response order wins.
            // A match with an empty image URL is skipped, and the search continues.
            if (position.equalsIgnoreCase(positionName)) {
                PromoBanner content = new PromoBanner(banner, imageRecs);
                if ((fallback || bannerId.equalsIgnoreCase(content.getLabel())) && !TextUtils.isEmpty(content.getImageUrl())) {
                    return content;
                }
            }
        }
        return null;
    }

    /**
     * Returns every banner at the position, with or without an image. The result is an empty list,
     * never null, when nothing matches.
     */
    List<PromoBanner> findBannersByPosition(String position){
        List<PromoBanner> results = new ArrayList<>();
        JsonArray imageRecs;
        JsonArray banners;
        synchronized(lock) {
            if (response == null || TextUtils.isEmpty(position))
                return results;
            imageRecs = JsonTool.getJsonArray(response, "image_recs");
            banners = JsonTool.getJsonArray(response, "banners");
        }

        if (banners == null)
            return results;

        for (JsonElement possible : banners) {
            JsonObject banner = possible.getAsJsonObject();
            String positionName = JsonTool.getStringOrEmpty(banner, "position_name");
            if (position.equalsIgnoreCase(positionName)) {
                results.add(new PromoBanner(banner, imageRecs));
            }
        }
        return results;
    }

    public PromoBanner getDigitalCardArt() {
        String bannerId = config.getCardArtLabel();
        return getBannerWithFallback("digital_card_art", bannerId);
    }

    String getAccountCardArtUrl(String cardArtId) {
        String imageUrl      = null;
        // Exact card-art label first, then any banner at this position with an image. Returns null
        // if neither exists.
        PromoBanner bannerContent = getBanner("account_page_card_art", cardArtId);
        if(bannerContent == null) {
            bannerContent = findBanner("account_page_card_art", null, true);
        }
        if (bannerContent != null) {
            imageUrl = bannerContent.getImageUrl();
        }
        return imageUrl;
    }

    /**
     * Show the card art banner.
     */
    public void showCardArt(final ImageView view) {
        final PromoBanner banner = getAccountCardArt();
        // With no card art the view is left as it was, including any earlier image and click
        // listener.
        if (banner == null)
            return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics2.track("Banner",  banner.getPositionName(), Integer.toString(banner.getBannerId()));
                PlugInScreen.getCurrent().navigateByLink(banner.getScriptType(), banner.getScriptValue());
            }
        });

        view.setContentDescription(banner.getAccessibilityLabel());

        // load image
        ImageLoader.loadImage(banner.getImageUrl(), view);
    }

    /**
     * Lookup order: the configured label, then the account type's default, then its regular, then
     * any banner at the position with an image. "plcc" is compared case-insensitively. Other types
     * only get a tier lookup when isDualCard accepts them.
     */
    public PromoBanner getAccountCardArt() {
        String cardArtId     = config.getCardArtLabel();
        PromoBanner bannerContent = getBanner("account_page_card_art", cardArtId);

        // if no card art, choose one based on tier
        if (bannerContent == null || TextUtils.isEmpty(bannerContent.getImageUrl())) {
            String accountType = config.getAccountType();
            if ("plcc".equalsIgnoreCase(accountType)) {
                bannerContent = getBanner("account_page_card_art", "plcc_default"); // get regular that is set to default
                if (bannerContent == null) {
                    bannerContent = getBanner("account_page_card_art", "plcc_regular"); // any old regular
                }
            } else if(AccountSession.isDualCard(accountType)) {
                bannerContent = getBanner("account_page_card_art", "dualcard_default"); // get regular that is set to default
                if (bannerContent == null) {
                    bannerContent = getBanner("account_page_card_art", "dualcard_regular"); // any old regular
                }
            }
        }

        if (bannerContent == null) {
            // this is the fallback for good measure
            bannerContent = findBanner("account_page_card_art", null, true);
        }

        return bannerContent;
    }

    /**
     * Reads the per-position index, not the raw response. Falls back to the second position when
     * the first has no banners. When both are empty the view is left untouched.
     */
    public void loadRandomBanner(ImageView imageView, String positionName, String fallbackPositionName) {
        JsonArray items = null;

        synchronized(lock) {

            // Lookup banner positionName
            items = JsonTool.getJsonArray(this.banners, positionName);

            // Lookup fallback banner position
            if(items == null || items.size() <= 0) {
                items = JsonTool.getJsonArray(this.banners, fallbackPositionName);
            }
        }

        if(items != null && items.size() > 0) {

            // Get random index from the array
            int i = new Random().nextInt(items.size());
            JsonObject itemBanner = (JsonObject) items.get(i);

            // The item's "image" value is appended to a fixed path to form the URL.
            String imageUrl = "https://static.example/img/md5/" + JsonTool.getStringOrEmpty(itemBanner, "image");
            imageView.setContentDescription(JsonTool.getStringOrEmpty(itemBanner, "label") );
            ImageLoader.loadImage(imageUrl, imageView);

            // Setup banner click listener and capture the itemBanner
            imageView.setOnClickListener(new BannerClickListener(itemBanner));
        }
    }

    /**
     * Sends a click to analytics and runs the banner's script. A missing script_type becomes "NA"
     * and a missing script_value becomes "".
     */
    public static class BannerClickListener implements View.OnClickListener {
        final JsonObject banner;
        public BannerClickListener(JsonObject banner) {
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            Analytics2.track("Banner",
                    JsonTool.getStringOrEmpty(banner, "position_name"), JsonTool.getStringOrEmpty(banner, "banner_id"));
            PlugInScreen.getCurrent().navigateByLink(
                    JsonTool.getString(banner,"script_type", "NA"), JsonTool.getString(banner,"script_value", ""));
        }
    }
}
