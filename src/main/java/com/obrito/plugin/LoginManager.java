/*
 * Turns a login response into the next step. handleLoginResult stores the response's session data.
 * If next_step is otp_request, it opens OTP method selection. Otherwise it passes sessions that
 * have dual cards to a LoginListener, or finishes login by running the given flow step.
 * handleLoginError maps error_status to a navigator screen, a phone-call dialog, an error dialog
 * or a log out. pmdata from a response is kept in shared preferences and attached to the next
 * request built by createLoginRequest. The payment flow opens only if markPendingPaymentFlow ran
 * before resumePending or resumeAfterAuth.
 */
package com.obrito.plugin;

import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.login.LoginResponse;

import java.util.Random;

/**
 * Saves login results, routes to the OTP or card-selection steps, and maps error statuses to
 * actions. The pendingPaymentFlow and loginBlocked flags are read and written only under lock.
 */
public class LoginManager {

    private LoginNavigator navigator;
    private ScriptManager app;
    private final Object lock = new Object();

    /**
     * Set by markPendingPaymentFlow and consumed once by resumePending or resumeAfterAuth, which then
     * open the payment flow.
     */
    private boolean pendingPaymentFlow  = false;
    /**
     * Only markLoginBlocked sets this, and no method in this class sets it back to false.
     */
    private boolean loginBlocked = false;

    public LoginManager(ScriptManager app) {
        this.app = app;
        // Created last because the LoginNavigator constructor calls getApp, which needs app to be
        // assigned already.
        this.navigator = new LoginNavigator(this);
    }

    public interface LoginListener {
        void onProceed();
        void onAccountSelected(int index, String clientId, AccountSession.DualCard dualCard);
        void onAccountsAvailable(AccountManager2 authManager, BaseFlowStep flow);
    }

    public void clearPendingPaymentFlow() {
        synchronized (lock) {
            pendingPaymentFlow = false;
        }
    }

    /**
     * Used after a log out (MultiAcctSelector and OtpVerifyPresenter2 post it 100 ms later), so no
     * stale payment request survives before the login error dialog shows.
     */
    void resetAndRefresh() {
        clearPendingPaymentFlow();
        refreshLoginScreen();
    }

    public void refreshLoginScreen() {
        ErrorDialogs.showLoginError();
        PlugInScreen.getCurrent().endProgress();
    }

    public ScriptManager getApp() {
        return app;
    }

    public void markLoginBlocked() {
        synchronized (lock) {
            loginBlocked = true;
        }
    }

    public boolean isLoginBlocked() {
        synchronized (lock) {
            return loginBlocked;
        }
    }

    /**
     * Returns true only when isPlEnabled is set and the tutorial has not been seen. It marks the
     * Pl login as saved, opens the tutorial tab and hides the overlay, and the caller then does
     * nothing more.
     */
    private boolean tryAutoLogin() {
        if (LoginPreferences.isPlEnabled() && !LoginPreferences.isTutorialSeen()) {
            LoginPreferences.setPlLoginSaved(true);
            getNavigator().showTutorial();
            PlugInScreen.getCurrent().hideOverlay();
            return true;
        }
        return false;
    }

    public LoginNavigator getNavigator() {
        return navigator;
    }

    public ScreenFactory createScreen() {
        // Gen5 hosts get the LoadingScreen, built from app; all others get a LoginScreen bound to
        // this manager.
        return app.isRetailCardGen5() ? createLoadingScreen() : createLoginScreen();
    }

    public void loadBanner(ImageView bannerView) {
        loadRandomBanner(bannerView, "login_page_top", "login_page_bottom");
    }

    /**
     * Reads the primary array from the account JSON and falls back to the secondary one when the
     * primary is missing or empty. If neither has entries, the view is left untouched. The pick is
     * uniform, for example 3 banners gives nextInt(3), an index from 0 to 2.
     */
    public void loadRandomBanner(ImageView bannerView, String primary, String secondary) {
        JsonArray banners = JsonTool.getJsonArray(app.getAccountJson(), primary);
        if (banners == null || banners.size() <= 0) {
            banners = JsonTool.getJsonArray(app.getAccountJson(), secondary);
        }
        if (banners != null && banners.size() > 0) {
            Random rand = new Random();
            int value = rand.nextInt(banners.size());
            // Each array element must be a JSON object, or this cast throws ClassCastException.
            JsonObject banner = (JsonObject) banners.get(value);
            String bannerImg = "https://static.images.example/img/md5/" + JsonTool.getStringOrEmpty(banner, "image");
            JsonObject suppData = JsonTool.getJsonObject(banner, "supplemental_data");
            String label = JsonTool.getStringOrEmpty(suppData, "accessibility_label");
            bannerView.setContentDescription(label);
            ImageLoader.loadImage(bannerImg, bannerView);
            bannerView.setOnClickListener(new BannerManager.BannerClickListener(banner));
        }
    }

    /**
     * Writes only when the response has a pmdata object, so a response without one keeps the value
     * saved earlier; commit() writes synchronously.
     */
    private void savePmData(JsonObject result) {
        JsonElement pmdata = JsonTool.getJsonObject(result, "pmdata");
        if (pmdata != null) {
            String value = pmdata.toString();
            SharedPrefsHelper.editor().putString("PmData", value).commit();
        }
    }

    @Nullable
    public static JsonObject loadPmData() {
        String pmData = SharedPrefsHelper.getPrefs().getString("PmData", null);
        if (pmData != null && !pmData.equals("")) {
            try {
                return new Gson().fromJson(pmData, JsonObject.class);
            } catch (JsonSyntaxException e) {
                Logger2.logError("sypi", "error parsing saved pmdata");
            }
        }
        return null;
    }

    /**
     * The flag is set under the lock before the login tab opens, so a later resume call sees it.
     */
    public void markPendingPaymentFlow() {
        synchronized (lock) {
            pendingPaymentFlow = true;
        }
        navigator.showLogin();
    }

    /**
     * Session data is saved before the OTP check, so profile and cards are updated even when an
     * OTP step follows. After that, exactly one of three branches runs: OTP screen, listener, or
     * finishLogin.
     */
    public void handleLoginResult(JsonObject result, LoginListener listener, BaseFlowStep flow) {
        app.getSessionTimer().markInteracting();
        saveSessionData(result);

        if (handleOtpRequestStep(result)) {
            app.getView().hideOverlay();
            return;
        }

        AccountSession session = app.getAuthManager().getSession();
        if (!session.dualCards.isEmpty()) {
            // With a null listener nothing further happens here, and finishLogin is not called
            // either.
            notifyListener(listener, flow);
        } else {
            finishLogin(flow);
        }
    }

    private boolean handleOtpRequestStep(JsonObject result) {
        if (!result.has("next_step")) {
            return false;
        }

        // Any next_step other than otp_request returns false, so the caller carries on with the
        // normal account path.
        String nextStep = result.get("next_step").getAsString();
        switch(nextStep) {
            case "otp_request":
                showOtpStep(result);
                return true;
        }
        return false;
    }

    /**
     * Maps the whole response onto LoginResponse with Gson and passes its phone options and
     * delivery methods to the OTP section.
     */
    private void showOtpStep(JsonObject result) {
        Gson gson = new Gson();
        if (result != null) {
            LoginResponse loginResponse = gson.fromJson(result, LoginResponse.class);
            if (loginResponse != null) {
                navigator.showOtpMethods(loginResponse.getPhoneOptions(), loginResponse.getDeliveryMethods());
            }
        }
    }

    /**
     * Order matters: pmdata first, then the profile, then dual cards parsed from available_cards,
     * then the account fields, all on the same session object.
     */
    public void saveSessionData(JsonObject result) {
        savePmData(result);
        AccountManager2 authManager = app.getAuthManager();
        authManager.updateProfile(result);
        JsonArray jsonArray = JsonTool.getJsonArray(result, "available_cards");
        AccountSession session = authManager.getSession();
        session.parseDualCards(jsonArray);
        session.updateAccount(result);
    }

    private void notifyListener(LoginListener listener, BaseFlowStep flow) {
        if (listener != null) {
            listener.onAccountsAvailable(app.getAuthManager(), flow);
        }
    }

    /**
     * Clears the app cache after tracking success; with a null flow step, login ends without
     * running any steps.
     */
    void finishLogin(BaseFlowStep flowStep) {
        Analytics2.track("Account", "Sign In", "Success");
        app.clearCache();
        if (null != flowStep) {
            flowStep.runSteps();
        }
    }

    /**
     * Returns from the login tab first. The flag is tested and cleared in one locked block, so
     * only one caller opens the payment flow. If nothing is pending, progress is left as it is.
     */
    public void resumePending() {
        PlugInScreen.getCurrent().backFromLogin();
        synchronized (lock) {
            if (pendingPaymentFlow) {
                pendingPaymentFlow = false;
                navigator.showPaymentFlow();
                PlugInScreen.getCurrent().endProgress();
                return;
            }
        }
    }

    /**
     * When the tutorial is shown, this returns before backFromLogin, so a pending payment flag
     * stays set. In every other branch, progress ends.
     */
    void resumeAfterAuth() {
        if (tryAutoLogin()) {
            return;
        }
        PlugInScreen.getCurrent().backFromLogin();
        synchronized (lock) {
            if (pendingPaymentFlow) {
                pendingPaymentFlow = false;
                navigator.showPaymentFlow();
                PlugInScreen.getCurrent().endProgress();
                return;
            }
        }
        PlugInScreen.getCurrent().endProgress();
    }

    /**
     * Returns true when the error led to navigation, a phone dialog or a log out, and false when
     * only an error dialog was shown. For example, "locked" with no phone gives a dialog, a log
     * out and true, while an unlisted status gives a dialog and false.
     */
    public boolean handleLoginError(JsonObject result) {
        PlugInConfig config = PlugInConfig.getInstance();
        String status = JsonTool.getStringOrEmpty(result, "error_status");
        String message = JsonTool.getString(result, "errors", config.getStringRes("login_error_popup_text", R.string.sypi_error));
        final String phase = JsonTool.getStringOrEmpty(result, "next_step");
        Analytics2.track("Account", "Sign In", "Failure");
        // These statuses match in any letter case, but the switch below matches exact strings
        // only.
        boolean logOut = status.equalsIgnoreCase("locked")
                || status.equalsIgnoreCase("system_error")
                || status.equalsIgnoreCase("account_unlocked")
                || status.equalsIgnoreCase("invalid_program_name")
                || status.equalsIgnoreCase("inaccessible_ext_bla");

        switch (status) {
            case "partial_registration":
                navigator.showSourcesLink(message);
                return true;
            case "password_reset":
                navigator.openPasswordReset();
                return true;
            case "unlock_via_fullsite":
                navigator.handleSiteLink(message, phase);
                return true;
            default:
                // A non-empty phone takes precedence: even a log-out status then gets only the
                // call dialog and no log out.
                String phone = JsonTool.getStringOrEmpty(result, "phone");
                if (!phone.isEmpty()) {
                    navigator.showPhoneCall(phone, message);
                    return true;
                } else {
                    ErrorDialogs.showDialog(message);
                    if (logOut) {
                        app.logOut();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Builds a step 0 login request carrying no auth and no profile id; previously saved pmdata is
     * added when present.
     */
    public static SypiRequest createLoginRequest(String username, String password) {
        SypiRequest request = new SypiRequest("login");
        request.addElement("password", password);
        request.addElement("step", 0);
        request.addElement("user", username);
        JsonObject pmdata = loadPmData();
        if (null != pmdata) {
            request.addElement("pmdata", pmdata);
        }

        request.setAttachAuth(false);
        request.removeProfileId();
        return request;
    }

    /**
     * Tints the checkbox button, applies the font color, and sets its label from config with a
     * fallback string resource.
     */
    public static void styleRememberMe(AppCompatCheckBox checkbox, PlugInConfig config) {
        CompoundButtonCompat.setButtonTintList(checkbox, ColorStyles.getButtonTintList("login_rememberme_switch_color"));
        ColorStyles.applyFontColor(checkbox, "font_color");
        checkbox.setText(config.getStringRes("login_rememberme_label_text", R.string.sypi_remember_username));
    }

    SnapshotSection createSnapshotSection() {
        return new SnapshotSection(this);
    }

    LoginScreen createLoginScreen() {
        return new LoginScreen(this);
    }

    OtpSection createOtpSection() {
        return new OtpSection(this);
    }

    OtpVerifyPresenter2 createOtpPresenter() {
        return new OtpVerifyPresenter2(this);
    }

    LoadingScreen createLoadingScreen() {
        return new LoadingScreen(app);
    }

}
