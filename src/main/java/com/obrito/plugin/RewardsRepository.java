package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.RedeemableCertificate;

import java.util.ArrayList;
import java.util.List;

/**
 * This class acts as a repository for all in-memory rewards data, as well as requests to fetch that data
 */
public class RewardsRepository {

    private final ScriptManager plugIn;
    /**
     * Stays null until refreshSettings runs. buildRewardsRequest dereferences it, so
     * refreshSettings must be called before any fetch.
     */
    private AccountManager2 settings = null;

    private final List<RedeemableCertificate> redeemableCertificates = new ArrayList<>();
    private final List<RedeemableCertificate> pastRewards = new ArrayList<>();

    /**
     * All mutable state below is read and written only while holding this object's lock.
     */
    private String dollarsToNextCertificate = "";
    private int totalPoints = 0;
    private int pointsEarned = 0;
    private int pointsToNextCertificate = 0;

    private boolean loaded = false;

    RewardsRepository(ScriptManager plugIn) {
        this.plugIn = plugIn;
    }

    void refreshSettings() {
        settings = plugIn.getAuthManager();
    }

    /**
     * Also clears loaded, so isLoaded stays false until a later successful parse.
     */
    synchronized void reset() {
        redeemableCertificates.clear();
        pastRewards.clear();
        totalPoints = 0;
        pointsEarned = 0;
        pointsToNextCertificate = 0;
        loaded = false;
        dollarsToNextCertificate = "";
    }

    /**
     * Fetch the past rewards list from the repository
     * @return - A copy of the list of pastRewards [returns an empty list if nothing exists]
     */
    public List<RedeemableCertificate> getPastRewards() {
        synchronized (this) {
            return new ArrayList<>(pastRewards);
        }
    }

    /**
     * Fetch the redeemableCertificates list from the repository
     * @return - A copy of the list of redeemableCertificates [returns an empty list if nothing exists]
     */
    public List<RedeemableCertificate> getRedeemableCertificates() {
        synchronized (this) {
            return new ArrayList<>(redeemableCertificates);
        }
    }

    /**
     * Fetch the total points for the user
     * @return - 0 if no points, or the int value of the total points for the user
     */
    public synchronized int getTotalPoints() {
        return totalPoints;
    }

    /**
     * Fetch the total dollar amount for ALL the redeemable certificates
     * @return - 0 if no reward amount available, or the int value of the total amount in certificates
     */
    public synchronized Integer getRewardAmountTotal() {
        if (redeemableCertificates.isEmpty()) {
            return 0;
        }

        // Sums the certificate amounts, so 10 and 25 give 35.
        int total = 0;
        for (RedeemableCertificate cert : redeemableCertificates) {
            total += cert.getRewardAmount();
        }
        return total;
    }

    public synchronized String getDollarsToNextCertificate() {
        return dollarsToNextCertificate;
    }

    synchronized int getPointsEarned() {
        return pointsEarned;
    }

    synchronized int getPointsToNextCertificate() {
        return pointsToNextCertificate;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Fetch the rewards in the background and post the callback on the UI thread
     * @param  callback The function to call after network operations complete [post to broadcast completion]
     */
    public void fetchAndPost(final Runnable callback) {
        // The callback is posted to the UI thread whether the fetch succeeded, failed, or was
        // skipped for lack of credentials.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                fetch();
                UiThreadUtil.post(callback);
            }
        });
    }

    /**
     * Blocking call to fetch the user's rewards information
     */
    public void fetch() {
        SypiRequest request = buildRewardsRequest();
        // Without credentials, the stored data and the loaded flag are left as they are, and no
        // event is dispatched.
        if (request == null) {
            return;
        }

        JsonObject response = null;
        try {
            response = request.fetchResponse();

        } catch (SdkNetworkException e) {
            Logger2.logException(e);
        }

        // After a network exception parseRewards is not called. The previous lists remain, while
        // loaded stays false from buildRewardsRequest.
        if (response != null) {
            parseRewards(response);
        }
    }

    /**
     * This method builds the request used to fetch the rewards for the user
     * @return - The SypiRequest object [returns null if there are no credentials]
     */
    public SypiRequest buildRewardsRequest() {
        if (!settings.hasCredentials()) {
            return null;
        }

        SypiRequest request = new SypiRequest("get_rewards");
        request.addProfileId();

        // Cleared as soon as a request is built, so isLoaded reads false for the whole fetch.
        synchronized (this) {
            loaded = false;
        }
        return request;
    }

    /**
     * This method parses the rewards information from the JSON response.
     * Order of events during this step:
     *       1. Clear the pastRewards and redeemableCertificates lists, and reset counters
     *       2. Parse past rewards and redeemable certificates
     *       3. Lock the object
     *       4. Parse max points, then dollarsToNextCert, Points To Next, then finally calculate points earned
     *       5. Add the data that has been parsed from the JSON value to the lists provided [if any were found]
     *       6. Push the "populated flag" to loaded = true
     * @param rewardsJson - The JSON object of rewards data to parse
     */
    public void parseRewards(JsonObject rewardsJson) {
        // Reset runs before the success check, so a failed response leaves empty lists, zero
        // counters, loaded false and no REWARDS event. Reset and the publish below are separate
        // locked sections, so a reader between them sees the empty state.
        reset();
        if (!JsonTool.getBoolean(rewardsJson, "success", false)) {
            return;
        }

        // Begin the parsing steps
        List<RedeemableCertificate> newPastRewards = parsePastRewards(rewardsJson);
        List<RedeemableCertificate> newRedeemableCertsList = new ArrayList<>();

        JsonArray array = JsonTool.getJsonArray(rewardsJson, "redeemable_certificates");
        if (array == null) {
            array = new JsonArray();
        }

        for (JsonElement e : array) {
            if (e.isJsonNull()) {
                continue;
            }

            JsonObject obj = e.getAsJsonObject();
            // Entries missing any of the four keys are dropped without error.
            if (obj.has("expiration_date") && obj.has("certificate_value") && obj.has("certificate_dollar_amount") && obj.has("certificate_code")) {
                newRedeemableCertsList.add(new RedeemableCertificate(obj));
            }
        }

        String maxPointsVal;
        // Parsing above runs without the lock. The lock is held only to publish, so readers never
        // see half-filled lists.
        synchronized (this) {
            // Parsed before points_to_next_certificate because pointsEarned depends on
            // totalPoints. If the key is absent, totalPoints stays 0 from reset.
            if (rewardsJson.has("maximum_points")) {
                maxPointsVal = JsonTool.getStringOrEmpty(rewardsJson, "maximum_points");
                Integer total = ViewUtils.parseInteger(maxPointsVal);
                totalPoints = total == null ? 0 : total;
            }

            dollarsToNextCertificate = JsonTool.getStringOrEmpty(rewardsJson, "dollars_to_next_certificate");

            // Add certificate data
            if (rewardsJson.has("points_to_next_certificate")) {
                maxPointsVal = JsonTool.getStringOrEmpty(rewardsJson, "points_to_next_certificate");
                // With a total of 500 and "120.7" to next, floor gives 120 and earned is 380. A
                // value above the total makes earned negative, which is clamped to 0. A negative
                // value such as -20 gives 520, which is above the total, so earned also becomes 0.
                // An unparseable value sets both to 0.
                Double val = ViewUtils.parseDouble(maxPointsVal);
                pointsToNextCertificate = val == null ? 0 : (int) Math.floor(val);
                pointsEarned = val == null ? 0 : totalPoints - pointsToNextCertificate;
                pointsEarned = pointsEarned < 0 ? 0 : pointsEarned;
                pointsEarned = pointsEarned <= totalPoints ? pointsEarned : 0;
            }

            pastRewards.addAll(newPastRewards);
            redeemableCertificates.addAll(newRedeemableCertsList);
            loaded = true;
        }

        // Post message now that the fetch of rewards has completed
        plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.REWARDS);
    }

    /**
     * Parse the past rewards JSON data and extract past rewards [returns a non-null list of rewards, if any were found]
     * @param rewardsJson - The JSON object to parse [processes the sypi response format]
     * @return - An ArrayList<RedeemableCertificate> of the values in the past_rewards array
     */
    private List<RedeemableCertificate> parsePastRewards(JsonObject rewardsJson) {
        JsonArray array = JsonTool.getJsonArray(rewardsJson, "past_rewards");
        if (array == null) {
            return new ArrayList<>();
        }

        List<RedeemableCertificate> pastRewards = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.isJsonNull()) {
                continue;
            }

            JsonObject obj = e.getAsJsonObject();
            // Past rewards need only code, status and amount; no expiration date is required.
            if (obj.has("certificate_code") && obj.has("status") && obj.has("certificate_dollar_amount")){
                pastRewards.add(new RedeemableCertificate(obj));
            }
        }

        return pastRewards;
    }
}
