/*
 * Builds an offer search request, sends it, and parses the stores and products in the JSON answer
 * into caches that callers receive as copies. Two locks split the work: stateLock guards the
 * loading flag so one fetch runs at a time, and dataLock guards the four collections that parsing
 * writes and readers copy. getOffers is the callback entry point, while refresh and refreshIfIdle
 * update the caches for listeners of the OFFERS event. init must run before any of these, since it
 * supplies the session used for the readiness check and the query.
 */
package com.obrito.plugin;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads and caches offers and the stores they reference
 */
public class OffersManager {

    /**
     * Set by init; getOffers and buildOfferSearchRequest read it, so init must come first.
     */
    private SypiInitializer session;
    private final Object stateLock = new Object();
    private final Object dataLock = new Object();
    /**
     * Guarded by stateLock; true while one doRefresh is fetching.
     */
    private boolean loading = false;
    private final List<Offer> offers = new ArrayList<>();
    private final Map<Long, Store> storesById = new TreeMap<>();
    /**
     * Fallback caches, filled only by searches sent without a known location.
     */
    private final List<Offer> fallbackOffers = new ArrayList<>();
    private final Map<Long, Store> fallbackStores = new TreeMap<>();
    private final ScriptManager plugin;

    OffersManager(@NonNull ScriptManager plugin) {
        this.plugin = plugin;
    }

    void init() {
        session = plugin.getSypiInitializer();
    }

    /**
     * The early check skips both the refresh and the OFFERS event while a load runs. refresh logs
     * and swallows failures, so the event still fires after a failed load.
     */
    void refreshIfIdle() {
        synchronized (stateLock) {
            if (loading) {
                return;
            }
        }
        refresh();
        plugin.dispatchEvent(PlugInEventListener.PlugInEvent.OFFERS);
    }

    public void refresh() {
        try {
            doRefresh();
        } catch (Throwable treated) {
            Logger2.logException(treated);
        }
    }

    /**
     * Claims the loading flag under stateLock and fetches outside it, so a second caller returns
     * at once without fetching or waiting; the finally block releases the flag even when the fetch
     * throws.
     */
    private void doRefresh() throws Exception {
        synchronized (stateLock) {
            if (loading) {
                return;
            }
            loading = true;
        }
        try {
            fetchOffers();
        } finally {
            synchronized (stateLock) {
                loading = false;
            }
        }
    }

    /**
     * Checks in order: an uninitialized session fails at once; with the offers API enabled,
     * continueLastLoad answers synchronously with cached data, and otherwise a refresh runs on the
     * SDK executor before success or failure is reported. A null config or disabled API calls
     * onFailure directly on this thread, without the null check notifyFailure makes.
     */
    void getOffers(final SynchronyPlugIn.OffersCallback callback, boolean continueLastLoad) {
        if (!session.isReady()) {
            notifyFailure(callback, new IOException("You must initialize the Synchrony Plugin first"));
            return;
        }
        PlugInConfig config = plugin.getConfig();
        boolean apiEnabled = (config != null) && config.isApiOffersEnabled();
        if (apiEnabled) {
            if (continueLastLoad) {
                notifySuccess(callback);
                return;
            }
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If another refresh already holds the flag, doRefresh returns at once and
                        // the callback gets whatever is cached at this moment.
                        doRefresh();
                        notifySuccess(callback);
                        plugin.dispatchEvent(PlugInEventListener.PlugInEvent.OFFERS);
                    } catch (Exception treated) {
                        Logger2.logException(treated);
                        notifyFailure(callback, treated);
                    } catch (Throwable treated) {
                        Logger2.logException(treated);
                        notifyFailure(callback, new Exception(treated));
                    }
                }
            });
        } else {
            Logger2.logDebug("SyPI", "Offers Api disabled");
            Analytics2.track("Local API", "Offers", "Disabled");
            callback.onFailure(new IOException("Offers Api disabled"));
        }
    }

    private void notifyFailure(SynchronyPlugIn.OffersCallback callback, Exception ex) {
        Analytics2.track("Local API", "Offers", "Failure");
        if (callback != null) {
            callback.onFailure(ex);
        }
    }

    /**
     * Copies are taken before the callback runs, so the receiver cannot change the cache.
     */
    private void notifySuccess(SynchronyPlugIn.OffersCallback callback) {
        List<Offer> offers = getOffersList();
        Map<Long, Store> stores = getStoresMap();
        Analytics2.track("Local API", "Offers", "Success");
        if (callback != null) {
            callback.onSuccess(offers, stores);
        }
    }

    /**
     * @throws SdkNetworkException if the search request fails
     */
    private void fetchOffers() throws SdkNetworkException {
        // Without a last known location, the search is sent with 0,0 coordinates and its result
        // goes to the fallback collections; with one, it is sent with that location and its result
        // goes to the primary collections. Readers use the primary ones whenever they are non-empty.
        SypiRequest offSearch = buildOfferSearchRequest();
        boolean hasLocation = LocationTracker.hasLastLocation();
        if (!hasLocation) {
            //no known location: send zero coordinates
            offSearch.setGeoCoordinates(0.0, 0.0);
        } else {
            offSearch.setGeoCoordinates(LocationTracker.getLastLatitude(), LocationTracker.getLastLongitude());
        }
        JsonObject response = offSearch.fetchResponse();
        if (hasLocation) {
            applyOnlineData(response);
        } else {
            applyOfflineData(response);
        }
    }

    /**
     * Read offers and stores from http response
     *
     * @param payload returned after http call
     */
    private void applyOnlineData(JsonObject payload) {
        // Missing stores or products arrays default to empty and both collections are cleared
        // first, so an empty answer leaves the primary cache empty and readers switch to fallback
        // data.
        synchronized (dataLock) {
            JsonArray no_data = new JsonArray();

            //parsing all stores
            JsonArray stores = JsonTool.getJsonArray(payload, "stores", no_data);
            storesById.clear();
            for (JsonElement store : stores) {
                if (store.isJsonObject()) {
                    JsonObject perkStoreResult = (JsonObject) store;
                    // A store without store_id lands under key 0, and a repeated id keeps the last
                    // store parsed; elements that are not objects are skipped.
                    long store_id = JsonTool.getLong(perkStoreResult, "store_id", 0L);
                    storesById.put(store_id, new Store(perkStoreResult));
                }
            }

            // parsing all offers
            offers.clear();
            JsonArray products = JsonTool.getJsonArray(payload, "products", no_data);
            for (JsonElement product : products) {
                if (product.isJsonObject()) {
                    JsonObject perkProductResult = (JsonObject) product;
                    offers.add(new Offer(perkProductResult));
                }
            }
        }
    }

    private void applyOfflineData(JsonObject payload) {
        synchronized (dataLock) {
            // parsing all stores
            fallbackStores.clear();
            // This overload may return null, hence the null and size checks; parsing otherwise
            // matches applyOnlineData.
            JsonArray stores = JsonTool.getJsonArray(payload, "stores");
            if ((stores != null) && (stores.size() > 0)) {
                for (JsonElement store : stores) {
                    if (store.isJsonObject()) {
                        JsonObject perkStoreResult = (JsonObject) store;
                        long store_id = JsonTool.getLong(perkStoreResult, "store_id", 0L);
                        fallbackStores.put(store_id, new Store(perkStoreResult));
                    }
                }
            }

            // parsing all offers
            fallbackOffers.clear();
            JsonArray products = JsonTool.getJsonArray(payload, "products");
            if ((products != null) && (products.size() > 0)) {
                for (JsonElement product : products) {
                    if (product.isJsonObject()) {
                        JsonObject perkProductResult = (JsonObject) product;
                        fallbackOffers.add(new Offer(perkProductResult));
                    }
                }
            }
        }
    }

    /**
     * Find an offer based on its id
     *
     * @param perk_id offer id
     * @return the offer if found, otherwise null
     */
    public Offer findOfferById(long perk_id) {
        // Scans the whole list and keeps the last match, so with duplicate ids the later offer
        // wins; fallback offers are searched only when no primary offer matches.
        synchronized (dataLock) {
            Offer found = null;
            for (Offer offer : offers) {
                if (offer.getId() == perk_id) {
                    found = offer;
                }
            }
            if (found != null) {
                return found;
            }
            for (Offer offer : fallbackOffers) {
                if (offer.getId() == perk_id) {
                    found = offer;
                }
            }
            return found;
        }
    }

    /**
     * @return A list of Offers
     */
    public List<Offer> getOffersList() {
        // The two lists are never merged: a single primary offer hides every fallback offer.
        synchronized (dataLock) {
            List<Offer> ret = new ArrayList<>();
            if (!offers.isEmpty()) {
                ret.addAll(offers);
            } else {
                ret.addAll(fallbackOffers);
            }
            return ret;
        }
    }

    /**
     * @return A copy of the map of all the stores being referenced by the offers
     */
    public Map<Long, Store> getStoresMap() {
        // Chosen separately from getOffersList, so primary offers can come paired with fallback
        // stores when only the primary store map is empty.
        synchronized (dataLock) {
            Map<Long, Store> ret = new TreeMap<>();
            if (!storesById.isEmpty()) {
                ret.putAll(storesById);
            } else {
                ret.putAll(fallbackStores);
            }
            return ret;
        }
    }

    /**
     * @return a configured http request for perks
     */
    private SypiRequest buildOfferSearchRequest() {
        JsonArray ri_fields = new JsonArray();
        ri_fields.add(new JsonPrimitive("name"));
        ri_fields.add(new JsonPrimitive("sku"));
        ri_fields.add(new JsonPrimitive("retailerproductid"));
        ri_fields.add(new JsonPrimitive("short_descr"));
        ri_fields.add(new JsonPrimitive("long_descr"));
        ri_fields.add(new JsonPrimitive("supplemental_data"));
        ri_fields.add(new JsonPrimitive("image_url"));
        JsonArray store_fields = new JsonArray();
        store_fields.add(new JsonPrimitive("store_phone"));
        store_fields.add(new JsonPrimitive("store_hours"));
        store_fields.add(new JsonPrimitive("store_map"));
        store_fields.add(new JsonPrimitive("store_city"));
        store_fields.add(new JsonPrimitive("store_state"));
        store_fields.add(new JsonPrimitive("store_street_addr"));
        store_fields.add(new JsonPrimitive("store_latitude"));
        store_fields.add(new JsonPrimitive("store_longitude"));
        store_fields.add(new JsonPrimitive("store_zipcode"));
        store_fields.add(new JsonPrimitive("store_message"));
        store_fields.add(new JsonPrimitive("store_name"));
        store_fields.add(new JsonPrimitive("store_subname"));
        store_fields.add(new JsonPrimitive("store_retailerid"));
        store_fields.add(new JsonPrimitive("store_supplemental"));
        // The query is the session environment id plus "_perk". offset is 0 with 100 for both
        // max_results and items_per_page, and nothing here asks for a later page.
        SypiRequest req = new SypiRequest("search");
        req.addElement("query", session.getEnvironmentId() + "_perk");
        req.addElement("ri_fields", ri_fields);
        req.addElement("store_fields", store_fields);
        req.addElement("features", Integer.valueOf(0));
        req.addElement("image_sizes", Integer.valueOf(0));
        // max_dist comes from the loaded PlugInConfig, and from its default constant before the
        // config has loaded.
        if (PlugInConfig.isLoaded()) {
            req.addElement("max_dist", Integer.valueOf(PlugInConfig.getInstance().getOffersMaxDistance()));
        } else {
            req.addElement("max_dist", Integer.valueOf(PlugInConfig.defaultMaxDistance));
        }
        req.addElement("max_instances", Integer.valueOf(1));
        req.addElement("max_results", Integer.valueOf(100));
        req.addElement("items_per_page", Integer.valueOf(100));
        req.addElement("offset", Integer.valueOf(0));
        return req;
    }

    boolean isOffersEnabled() {
        // Defaults to enabled when the key is absent; a null config counts as disabled.
        PlugInConfig config = plugin.getConfig();
        return (config != null) && config.getBoolean("offers_enabled", true);
    }

    /**
     * The loading flag is untouched, so a fetch already running can refill the caches after this
     * returns.
     */
    void clearCache() {
        synchronized (dataLock) {
            storesById.clear();
            offers.clear();
            fallbackStores.clear();
            fallbackOffers.clear();
        }
    }

}
