/*
 * Coordinates the apply flow by caching one controller per screen, creating each lazily and
 * handing it to the view through sendRequest, either as a tab or by navigation. It also holds the
 * session values parsed from an approval response, which the screens read back through the
 * synchronized getters. onEvent reacts to plug-in events by rebuilding card art, refilling the
 * form, or wiping flows and session values. Approval and status responses go through
 * processApproval and handleApplyStatus, which store results, pick the next screen and report
 * decisions to a static list of weakly held callbacks. Three monitors are used: prefillLock for
 * prefill data and the preApproved flag, the cardArtItems list for itself, and this for the
 * screens and session fields.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.SypiApprovalData.ApplyDecision;
import com.obrito.plugin.SypiApprovalData.Callback;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyManager implements PlugInEventListener {

    /**
     * Shared by all instances and guarded by synchronizing on the list itself. Entries are weak
     * references, so a listener is not kept alive just by being registered; cleared entries are
     * pruned while notifyCloseEvent, notifyDecision and addCallback iterate.
     */
    private static final List<WeakReference<Callback>> callbacks = new ArrayList<>();

    /**
     * Outcome recorded by handleApplyStatus; NONE is the initial value and also what setState
     * stores when given null.
     */
    public enum ApplyState {
        DECLINED,
        PENDING,
        FRAUD,
        NONE
    }


    /**
     * Source of config, the view, the navigation controller and event dispatch for every step of
     * the flow.
     */
    private final ScriptManager dependencies;

    /**
     * Filled once in the constructor in a fixed order; getTabNames returns this list itself, not a
     * copy, so callers that change it change it here.
     */
    private final List<String> tabNames = new ArrayList<>();
    /**
     * Guarded by its own monitor rather than by this; refreshCardArt replaces its contents and
     * getCardArtItems hands out copies.
     */
    private final List<CardArtSelectView.CardArtItem> cardArtItems = new ArrayList<>();
    /**
     * Separate from this so that prefill updates do not contend with screen creation and session
     * updates.
     */
    private final Object prefillLock = new Object();
    private ApplyPreFillData prefillData = null;
    private String firstName;
    private String lastName;
    private ApplyState state = ApplyState.NONE;
    /**
     * Screen controllers, each created on first show and reused until clearFlows sets them back to
     * null; all are read and written under this.
     */
    private InterstitialScreen formFlow = null;
    private ApplyFormScreen offersFlow = null;
    private EBillEnrollmentController optionsFlow = null;
    private TermsAndConditionsController summaryFlow = null;
    private CardArtScreen cardArtFlow = null;
    private PendingScreen approvalFlow = null;
    private ApprovalScreen declineFlow = null;
    private OtpController otpMethodFlow = null;
    private OtpVerifyPresenter otpVerifyFlow = null;
    /**
     * Reset to true by clearSessionFields and resetOfferState.
     */
    private Boolean initialStep = true;
    private CardArtSelectView.CardArtItem selectedOffer = null;

    /**
     * Session results written by processApproval and wiped by clearSessionFields; the getters
     * below read them under this.
     */
    private RiskBasedPricingDocument approvalResult = null;
    private String creditLine = null;
    private String productType = null;
    private String referenceNumber = null;
    private String mmcCode = null;
    private String productName = null;
    private String csPhoneNumber = null;
    private String permanentCreditLine = null;
    private boolean conditionalApproval = false;
    /**
     * Guarded by prefillLock, unlike the other session fields, because it is derived together with
     * prefillData.
     */
    private boolean preApproved = false;

    /**
     * Tab names are added before any card art, and default card art is seeded only when
     * ScriptManager reports it is configured.
     */
    public ApplyManager(ScriptManager inDependencies) {
        dependencies = inDependencies;
        tabNames.add("Apply");
        tabNames.add("Options");
        tabNames.add("Results");
        if (ScriptManager.isConfigured()) {
            addDefaultCardArt();
        }
    }

    /**
     * Seeds three items that share one image and differ only by label, plus a default product name
     * and support number. productName and csPhoneNumber are wiped by clearSessionFields, which
     * startApply and clearFlows call, and the items are replaced on the next BANNERS event.
     */
    private void addDefaultCardArt() {
        String defaultUrl = "https://static.cdn.example/img/md5/5a4f22fdb4e56e0235e78ef83abda509c4f3f62d3563482ca1c8ae526ddff443";
        cardArtItems.add(new CardArtSelectView.CardArtItem(defaultUrl,"10"));
        cardArtItems.add(new CardArtSelectView.CardArtItem(defaultUrl,"20"));
        cardArtItems.add(new CardArtSelectView.CardArtItem(defaultUrl,"30"));
        productName =  "Master Card";
        csPhoneNumber =  "(555)555-1234";
    }

    /**
     * Drops every cached screen so the next show call builds a fresh one, then resets session
     * values; the synchronized block inside clearSessionFields re-enters the same monitor. state,
     * selectedOffer, prefill data and card art items are left as they are.
     */
    public void clearFlows() {
        synchronized (this) {
            formFlow = null;
            offersFlow = null;
            optionsFlow = null;
            summaryFlow = null;
            cardArtFlow = null;
            approvalFlow = null;
            declineFlow = null;
            otpMethodFlow = null;
            otpVerifyFlow = null;
            clearSessionFields();
        }
    }

    /**
     * Resets per-application values only. startApply calls this on its own, so cached screens
     * survive a restart of the apply tab while the values they show are cleared.
     */
    private void clearSessionFields() {
        synchronized (this) {
            firstName = null;
            lastName = null;
            initialStep = true;
            creditLine = null;
            referenceNumber = null;
            mmcCode = null;
            approvalResult = null;
            productType = null;
            productName = null;
            csPhoneNumber = null;
            conditionalApproval = false;
            permanentCreditLine = null;
        }
    }

    public boolean isApplyVisible() {
        // The preference defaults to true, so apply is shown until suppressApplyPref writes false;
        // no code here sets it back to true.
        return isApplyEnabled() && SharedPrefsHelper.getPrefs().getBoolean("dbvsut.applyprefkey", true);
    }

    private void suppressApplyPref() {
        // commit writes synchronously. Called after an authenticated login and when the approval,
        // decline or temporary pass screen is reached.
        SharedPrefsHelper.editor().putBoolean("dbvsut.applyprefkey", false).commit();
    }

    /**
     * Stores the data and derives preApproved under prefillLock, copying the flag to a local so
     * navigation and event dispatch run outside the lock. A null argument clears both the data and
     * the flag. onEvent handles NEW_APPLY_DATA by refilling the offers form when one exists.
     */
    void setPrefillData(ApplyPreFillData inPrefillData) {
        boolean preApprovedLocal;
        synchronized (prefillLock) {
            prefillData = inPrefillData;
            preApproved = inPrefillData != null && inPrefillData.isPreApproved();
            preApprovedLocal = preApproved;
        }
        if (preApprovedLocal) {
            dependencies.getNavigationController().showQuickScreen();
        }
        dependencies.dispatchEvent(PlugInEvent.NEW_APPLY_DATA);
    }

    public ApplyPreFillData getPrefillData() {
        // Config is read before taking the lock.
        PlugInConfig config = dependencies.getConfig();
        synchronized (prefillLock) {
            // With apply_prefill_enabled off (default false) the stored data is discarded, not
            // just hidden, so turning the flag on later does not bring it back; preApproved is
            // left unchanged.
            if (!config.getBoolean("apply_prefill_enabled", false)) {
                prefillData = null;
                return null;
            }
            return prefillData;
        }
    }

    void clearPrefillData() {
        synchronized (prefillLock) {
            prefillData = null;
        }
    }

    boolean isPreApproved() {
        synchronized (prefillLock) {
            return preApproved;
        }
    }

    // Events -------------------------------------------------------------------------------------

    @Override
    public void onEvent(PlugInEvent event) {
        // Only used by the LOGIN_UPDATED case.
        ScriptManager core = ScriptManager.getInstance();
        switch (event) {
            case BANNERS:
                refreshCardArt();
                break;
            case NEW_APPLY_DATA:
                // Held so clearFlows cannot null offersFlow between the check and the call.
                synchronized (this) {
                    if (offersFlow != null) {
                        offersFlow.refillForm();
                    }
                }
                break;
            case NEW_ENVIRONMENT:
                clearFlows();
                break;
            // Only an authenticated login hides apply and wipes the flows; any other event is
            // ignored by this switch.
            case LOGIN_UPDATED:
                if (core.isAuthenticated()) {
                    suppressApplyPref();
                    clearFlows();
                }
                break;
        }
    }

    /**
     * Takes two locks one after the other, never nested: the list is rebuilt under its own
     * monitor, then the current card art screen is refreshed under this. If findItems returns
     * nothing the list ends up empty and the defaults are not restored.
     */
    private void refreshCardArt() {
        // Update card art items list
        ScriptManager core = ScriptManager.getInstance();
        List<PromoBanner> items = core.findItems("apply_card_art");
        synchronized (cardArtItems) {
            cardArtItems.clear();
            for (PromoBanner item : items) {
                cardArtItems.add(new CardArtSelectView.CardArtItem(item.getImageUrl(), item.getLabel()));
            }
        }

        // Refresh details of current view
        synchronized (this) {
            if (cardArtFlow != null) {
                cardArtFlow.refreshCardArt();
            }
        }
    }

    /**
     * Send a fragment for display
     *
     * @param provider                       provides fragment and info for tab
     */
    public void sendRequest(
            final ScreenFactory provider
    ) {
        // Defaults to the tab route; approval, decline, temporary pass and OTP screens pass true
        // instead.
        sendRequest(provider, false /*navigate*/);
    }

    /**
     * Send a fragment for display
     *
     * @param provider                       provides fragment and info for tab
     * @param navigate                       if true, use navigate, else openTab
     */
    public void sendRequest(
            final ScreenFactory provider,
            boolean navigate
    ) {
        if (navigate) {
            dependencies.getView().navigateTo(FlowType.APPLY, provider);
        } else {
            dependencies.getView().openTab(FlowType.APPLY, provider);
        }
    }

    /**
     * Opens the apply tab, or shows the prompt to apply in the browser.
     */
    public void startApply() {
        // Checks isApplyEnabled on PlugInConfig, not this class's isApplyEnabled. When enabled,
        // only session values are cleared, not the cached screens, before switching to the apply
        // tab; otherwise the dialog offering to apply in a browser is shown.
        final PlugInConfig plugInConfig = dependencies.getConfig();
        if (plugInConfig.isApplyEnabled()) {
            clearSessionFields();
            dependencies.getView().navigateToTab(FlowType.APPLY);
        } else {
            showLoginPrompt();
        }
    }

    static void showLoginPrompt() {
        ErrorDialogs.displayCustomDialog(new ApplyLoginDialogFactory());
    }

    /**
     * Message and URL are read from the config singleton, the message when the dialog is built and
     * the URL when OK is tapped; Cancel has no listener and only dismisses.
     */
    static class ApplyLoginDialogFactory implements DialogEventBus.DialogFactory {
        @NonNull
        @Override
        public Dialog create(Context context) {
            final PlugInConfig config = PlugInConfig.getInstance();
            return new AlertDialog.Builder(context)
                    .setMessage(config.getString("login_apply_button_message"))
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { // go to browser
                            Analytics2.track("Account", "Apply");
                            // If no activity can handle the URL the exception is swallowed and the
                            // dialog simply closes.
                            try {
                                Uri applyUri = Uri.parse(config.getString("login_apply_url"));
                                Intent openApply = new Intent(Intent.ACTION_VIEW, applyUri);
                                context.startActivity(openApply);
                            } catch (ActivityNotFoundException ignored) {
                                // no browser, OK
                            }
                        }
                    }). setNegativeButton (R.string.sypi_cancel, null)
                    .create();
        }
    }

    /**
     * The show methods are synchronized so lazy creation and the request happen together with
     * respect to clearFlows. Each reuses the existing controller, so data already entered on that
     * screen is kept when the user comes back to it.
     */
    public synchronized void showFormFlow() {
        if (formFlow == null) {
            formFlow = new InterstitialScreen(dependencies);
        }
        sendRequest(formFlow);
    }

    public synchronized void showOffersFlow() {
        if (offersFlow == null) {
            offersFlow = new ApplyFormScreen(this);
        }
        sendRequest(offersFlow);
    }

    public synchronized void showOptionsFlow() {
        if (optionsFlow == null) {
            optionsFlow = new EBillEnrollmentController(this);
        }
        sendRequest(optionsFlow);
    }

    /**
     * Despite its name this shows the card art screen; showResultsFlow shows the terms controller.
     */
    public synchronized void showSummaryFlow() {
        if (cardArtFlow == null) {
            cardArtFlow = new CardArtScreen(this);
        }
        sendRequest(cardArtFlow);
    }

    /**
     * Hides the apply entry for good and drops prefill and the selected offer before navigating.
     * handleApplyStatus uses this for pending, declined and fraud statuses.
     */
    public synchronized void showApprovalFlow() {
        suppressApplyPref();
        resetOfferState();
        if (approvalFlow == null) {
            approvalFlow = new PendingScreen(this);
        }
        sendRequest(approvalFlow, true /*navigate*/);
    }

    /**
     * Same preparation as showApprovalFlow; processApproval reaches it when the response carries
     * no temp_pass block.
     */
    public synchronized void showDeclineFlow() {
        suppressApplyPref();
        resetOfferState();
        if (declineFlow == null) {
            declineFlow = new ApprovalScreen(this);
        }
        sendRequest(declineFlow, true /*navigate*/);
    }

    /**
     * Not synchronized and not cached: a new provider is built on every call, while
     * resetOfferState takes its own locks.
     */
    public void startTempPass(ResetAccountInfo resetAccountInfo, BarcodeData barcodeData) {
        suppressApplyPref();
        resetOfferState();
        sendRequest(new ApplyApprovalViewProvider(dependencies, this, resetAccountInfo, barcodeData), true /*navigate*/);
    }

    public synchronized void showOtpMethods(
            OtpPhoneAndDeliveryMethods.MethodOrOption[] approvalDeliveryMethods,
            OtpPhoneAndDeliveryMethods.MethodOrOption[] approvalSupplementalInfo
    ) {
        if (otpMethodFlow == null) {
            otpMethodFlow = new OtpController(this);
        }
        // The controller is reused, so it is reset before the new options are set to keep earlier
        // choices from carrying over.
        otpMethodFlow.resetView();
        otpMethodFlow.setDeliveryOptions(approvalDeliveryMethods, approvalSupplementalInfo);
        sendRequest(otpMethodFlow, true /*navigate*/);
    }

    public synchronized void showOtpVerify(String otp, String email) {
        if (otpVerifyFlow == null) {
            otpVerifyFlow = new OtpVerifyPresenter(this);
        }
        // Cleared before the new credentials are applied, for the same reason as showOtpMethods.
        otpVerifyFlow.reset();
        otpVerifyFlow.setCredentials(otp, email);
        sendRequest(otpVerifyFlow, true /*navigate*/);
    }

    public synchronized void showResultsFlow() {
        if (summaryFlow == null) {
            summaryFlow = new TermsAndConditionsController(this);
        }
        sendRequest(summaryFlow);
    }

    /**
     * Opens a screen that an apply screen links to (a hint or a terms document) on top of it, so
     * back returns there. Not to be confused with the static addCallback for the host's approval
     * callback.
     */
    public void addCallback(ScreenFactory provider) {
        sendRequest(provider);
    }

    /**
     * Logout of the SYPI plug-in.
     */
    public void logout() {
        // The apply stack is popped to its root first. When configured, only local flows are
        // cleared; otherwise a progress view starts, the two requests are passed to
        // WelsavelSdk.execute, and showLogin is called after execute returns.
        NavigationOperations ops = new NavigationOperations.Builder()
                .addPopToRoot(FlowType.APPLY)
                .build();
        dependencies.getView().showItem(ops);

        if (ScriptManager.isConfigured()) {
            clearFlows();

        } else {
            dependencies.getView().beginProgress();
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both requests share one try, so a network failure on logout skips the
                        // device_session request.
                        new SypiRequest("logout").fetchResponse();
                        new SypiRequest("device_session").fetchResponse();
                    } catch (SdkNetworkException ex) {
                        Logger2.logError("sypi", ex.getMessage());
                    } finally {
                        // In finally, so progress ends and flows are cleared whether the requests
                        // succeed or fail.
                        dependencies.getView().endProgress();
                        clearFlows();
                    }
                }
            });
            dependencies.getView().showLogin();
        }

    }

    public List<String> getTabNames() {
        return tabNames;
    }

    /**
     * Returns a copy taken under the list's lock, so callers can iterate while refreshCardArt
     * rebuilds the list.
     */
    public List<CardArtSelectView.CardArtItem> getCardArtItems() {
        synchronized (cardArtItems) {
            return new ArrayList<>(cardArtItems);
        }
    }

    public void showServerError(JsonObject jsonObject) {
        // The overlay is hidden first, then the dialog shows the response's errors field, with the
        // generic error text passed as the fallback argument.
        dependencies.getView().hideOverlay();
        ErrorDialogs.showDialog(JsonTool.getString(
                jsonObject,
                "errors",
                ScriptManager.getInstance().getAppContext().getString(R.string.sypi_error)
        ));
    }

    public void showGenericError() {
        dependencies.getView().hideOverlay();
        ErrorDialogs.showDialog(ScriptManager.getInstance().getAppContext().getString(R.string.sypi_error));
    }

    public synchronized void setInitialStep(boolean initialStep) {
        this.initialStep = initialStep;
    }

    public synchronized Boolean getInitialStep() {
        return initialStep;
    }

    public synchronized void setSelectedOffer(CardArtSelectView.CardArtItem selectedOffer) {
        this.selectedOffer = selectedOffer;
    }

    public synchronized CardArtSelectView.CardArtItem getSelectedOffer() {
        return selectedOffer;
    }

    /**
     * firstName and lastName are set by processApproval and cleared by clearSessionFields.
     */
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public synchronized void setCreditLine(String newCreditLine) {
        creditLine = newCreditLine;
    }

    public synchronized String getCreditLine() {
        return creditLine;
    }

    public synchronized String getPermanentCreditLine() {
        return permanentCreditLine;
    }

    public synchronized String getReferenceNumber() {
        return referenceNumber;
    }

    public synchronized void setReferenceNumber(String newRefNum) {
        referenceNumber = newRefNum;
    }

    public void restartApply() {
        clearFlows();
        showFormFlow();
    }

    public synchronized ApplyState getState() {
        return state;
    }

    public void setState(ApplyState newState) {
        // null is mapped to NONE, so getState never returns null. clearFlows does not reset state,
        // so it survives a restart.
        if (newState == null) {
            newState = ApplyState.NONE;
        }
        synchronized (this) {
            state = newState;
        }
    }

    public synchronized String getMmcCode() {
        return mmcCode;
    }

    public synchronized String getProductType() {
        return productType;
    }

    public synchronized String getProductName() {
        return productName;
    }

    public synchronized String getCsPhoneNumber() {
        return csPhoneNumber;
    }

    public synchronized boolean isConditionalApproval() {
        return conditionalApproval;
    }

    /**
     * Handles the approval response.
     *
     * @param approvalJson response from apply status.
     */
    public void handleApprovalResponse(JsonObject approvalJson) {
        processApproval(approvalJson, /*navigate*/false);
    }

    /**
     * Order matters here: everything is parsed and stored under this first, and only then is the
     * credit line checked, callbacks notified and the next screen chosen. On the error path the
     * stored values remain in place. With next_step "Conditional_Approval" (compared without case)
     * and no credit_line, the check passes and APPROVAL_CONDITIONAL is reported.
     */
    public void processApproval(JsonObject approvalJson, boolean navigate) {
        boolean isConditional = "conditional_approval".equalsIgnoreCase(
                JsonTool.getStringOrEmpty(approvalJson, "next_step")
        );
        RiskBasedPricingDocument rbp = RiskBasedPricingDocument.fromJson(approvalJson);

        ResetAccountInfo resetAccountInfo;
        synchronized (this) {
            approvalResult = rbp;

            // The default covers a missing key; the next line also replaces an empty string with
            // the same default.
            mmcCode = JsonTool.getString(approvalJson, "dc_mmc_code", "apply_approval_plcc");
            if (TextUtils.isEmpty(mmcCode)) {mmcCode = "apply_approval_plcc";}

            firstName = JsonTool.getStringOrEmpty(approvalJson, "first_name");
            lastName = JsonTool.getStringOrEmpty(approvalJson, "last_name");
            conditionalApproval = isConditional;
            creditLine = JsonTool.getStringOrNull(approvalJson, "credit_line");
            productType = JsonTool.getStringOrNull(approvalJson, "product_type");
            productName = JsonTool.getStringOrNull(approvalJson, "product_name");
            csPhoneNumber = JsonTool.getStringOrNull(approvalJson, "cs_phone_number");
            permanentCreditLine = JsonTool.getStringOrNull(approvalJson, "permanent_credit_line");

            // Called inside the lock after creditLine and permanentCreditLine are stored, because
            // buildTempPass reads both; its own synchronized block re-enters this monitor.
            resetAccountInfo = buildTempPass(approvalJson);
        }
        // A non-conditional approval with a null or empty credit line stops here, before any
        // callback, analytics or navigation.
        if (!isConditional && TextUtils.isEmpty(creditLine)) {
            showGenericError();
            return;
        }

        SypiApprovalData data = new SypiApprovalData(approvalJson);
        // A conditional approval always maps to APPROVAL_CONDITIONAL; otherwise navigate chooses
        // QUICK_SCREEN_SUCCESS (true) or APPROVAL_SUCCESS (false).
        ApplyDecision decision = navigate ?
                ( isConditional ?
                        ApplyDecision.APPROVAL_CONDITIONAL :
                        ApplyDecision.QUICK_SCREEN_SUCCESS ) :
                ( isConditional ?
                        ApplyDecision.APPROVAL_CONDITIONAL :
                        ApplyDecision.APPROVAL_SUCCESS );
        notifyDecision(decision, data);

        // Analytics are sent only for non-conditional approvals, and the credit line is read back
        // through the synchronized getter.
        if (!isConditional) {
            new Analytics2.Section("Apply", "Approval")
                    .addProperty("creditLine", getCreditLine()).send();
        }

        if (navigate) {
            dependencies.getView().openTab(FlowType.QUICK_SCREEN, new ApprovalScreenFactory(dependencies));
        } else {
            if (resetAccountInfo != null) {
                // A barcode is built only when the first_purchase_discount key is present;
                // otherwise startTempPass receives null.
                BarcodeData barcodeData = approvalJson.has("first_purchase_discount") ?
                        new BarcodeData(JsonTool.getJsonObject(approvalJson, "first_purchase_discount")) : null;
                startTempPass(resetAccountInfo, barcodeData);
            } else {
                showDeclineFlow();
            }
        }

        // Reached on every path except the early return above.
        dependencies.getView().hideOverlay();
    }

    /**
     * Returns null for null JSON or a missing temp_pass object, which sends processApproval to
     * showDeclineFlow. With no permanent credit line, credit_line "500" becomes the temporary
     * password; with permanent "800", "500" becomes the user id and "800" the password.
     */
    private ResetAccountInfo buildTempPass(JsonObject approvalJson) {
        if (approvalJson == null) {
            return null;
        }
        JsonObject temp_pass = JsonTool.getJsonObject(approvalJson, "temp_pass");
        if (temp_pass == null) {
            return null;
        }
        ResetAccountInfo resetInfo = new ResetAccountInfo(temp_pass);
        synchronized (this) {
            if (TextUtils.isEmpty(permanentCreditLine)) {
                resetInfo.setTempPassword(creditLine);
            } else {
                resetInfo.setUserId(creditLine);
                resetInfo.setTempPassword(permanentCreditLine);
            }
        }
        return resetInfo;
    }

    /**
     * Handles a response from apply status.
     *
     * @param applyStatusJson response from apply status.
     * @return true if one of our states is in the JSON error_status field
     */
    public boolean handleApplyStatus(JsonObject applyStatusJson) {
        String errorStatus = JsonTool.getStringOrEmpty(applyStatusJson, "error_status");
        String refNum = JsonTool.getStringOrEmpty(applyStatusJson, "reference_number");
        if ("apply_status_pending".equalsIgnoreCase(errorStatus)) {
            setState(ApplyState.PENDING);
            setReferenceNumber(refNum);
            showApprovalFlow();
            dependencies.getView().hideOverlay();
            notifyDecision(ApplyDecision.APPROVAL_PENDING, null);
            return true;
        }
        if ("apply_status_declined".equalsIgnoreCase(errorStatus)) {
            setState(ApplyState.DECLINED);
            showApprovalFlow();
            dependencies.getView().hideOverlay();
            return true;
        }
        if ("apply_status_fraud".equalsIgnoreCase(errorStatus)) {
            setState(ApplyState.FRAUD);
            setReferenceNumber(refNum);
            showApprovalFlow();
            dependencies.getView().hideOverlay();
            return true;
        }
        return false;
    }

    /**
     * True only when the stored document exists and its HTML is non-empty; getApprovalKey returns
     * that HTML even when it is empty.
     */
    public synchronized boolean hasApprovalData() {
        return approvalResult != null && !TextUtils.isEmpty(approvalResult.getHtml());
    }

    public synchronized String getApprovalKey() {
        if (approvalResult == null) {return null;}
        return approvalResult.getHtml();
    }

    /**
     * Notifies callbacks the panel has been closed.
     *
     * @param decision the reason the panel was closed.
     */
    public static void notifyCloseEvent(ApplyDecision decision) {
        // Logging runs before the list is locked. Each live callback is wrapped in a Runnable and
        // given to UiThreadUtil.post rather than called directly while the lock is held.
        logCloseEvent(decision);
        synchronized (callbacks) {
            for (Iterator<WeakReference<Callback>> iter = callbacks.iterator(); iter.hasNext(); ) {
                final Callback callback = iter.next().get();
                if (callback == null) {
                    iter.remove(); // reclaim empty references
                } else {
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCloseEvent(decision);
                        }
                    });
                }
            }
        }
    }

    private static void logCloseEvent(ApplyDecision decision) {
        // Only the three decisions below are tracked; any other decision, such as
        // QUICK_SCREEN_SUCCESS, logs nothing.
        switch (decision) {
            case APPROVAL_SUCCESS:
                Analytics2.track("Local API", "Apply Callback", "Close", "Approved");
                break;
            case APPROVAL_PENDING:
                Analytics2.track("Local API", "Apply Callback", "Close", "Pending");
                break;
            case APPROVAL_CONDITIONAL:
                Analytics2.track("Local API", "Apply Callback", "Close", "Conditionally Approved");
                break;
        }
    }

    /**
     * Notifies callbacks of the approval decision.
     *
     * @param decision the approval decision.
     * @param data     additional data about the decision.
     */
    public static void notifyDecision(ApplyDecision decision, SypiApprovalData data) {
        logDecision(decision);
        synchronized (callbacks) {
            for (Iterator<WeakReference<Callback>> iter = callbacks.iterator(); iter.hasNext(); ) {
                final Callback callback = iter.next().get();
                if (callback == null) {
                    iter.remove(); // reclaim empty references
                } else {
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDecision(decision, data);
                        }
                    });
                }
            }
        }
    }

    private static void logDecision(ApplyDecision decision) {
        switch (decision) {
            case APPROVAL_SUCCESS:
                Analytics2.track("Local API", "Apply Callback", "Received Decision", "Approved");
                break;
            case APPROVAL_PENDING:
                Analytics2.track("Local API", "Apply Callback", "Received Decision", "Pending");
                break;
            case APPROVAL_CONDITIONAL:
                Analytics2.track("Local API", "Apply Callback", "Received Decision", "Conditionally Approved");
                break;
        }
    }

    /**
     * Add a callback to listen for the plugin apply result.
     *
     * @param callback the callback to invoke on result.
     */
    static void addCallback(SypiApprovalData.Callback callback) {
        synchronized (callbacks) {
            for (Iterator<WeakReference<Callback>> iter = callbacks.iterator(); iter.hasNext(); ) {
                Callback cb = iter.next().get();
                if (cb == null) {
                    iter.remove(); // reclaim empty references
                } else if (cb == callback) {
                    return; // already in the list
                }
            }
            callbacks.add(new WeakReference<>(callback));
        }
    }

    public static void bindBanner(final PromoBanner banner, ImageView imageView) {
        // A null banner leaves the view untouched, with no click listener and no content
        // description.
        if (banner == null) {
            return;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = banner.getScriptType();
                String script = banner.getScriptValue();
                // A click does nothing unless both script type and value are non-empty; analytics
                // are tracked only after the dialog is shown.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(script)) {
                    PlugInScreen.showDialog(ScriptDialogFragment.newInstance(type, script), "BannerDialogFragment");
                    Analytics2.track("Banner", banner.getPositionName(), Integer.toString(banner.getBannerId()));
                }
            }
        });
        imageView.setContentDescription(banner.getAccessibilityLabel());
    }

    /**
     * Clears prefill under prefillLock, then the offers form, then resets the selection under
     * this. offersFlow is copied to a local so the null check and the call use the same reference.
     * The synchronized show methods reach this already holding this, which the inner block
     * re-enters.
     */
    private void resetOfferState() {
        clearPrefillData();
        ApplyFormScreen offers = offersFlow;
        if (offers != null) {
            offers.clearPrefill();
        }
        synchronized (this) {
            selectedOffer = null;
            initialStep = true;
        }
    }

    public boolean isApplyEnabled() {
        // Reads apply_enabled from the config held in dependencies, defaulting to false.
        return dependencies.getConfig().getBoolean("apply_enabled", false);
    }

}
