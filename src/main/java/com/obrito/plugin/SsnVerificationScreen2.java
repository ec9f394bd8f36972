/*
 * Drives the SSN step of the user-id lookup. It builds the SSN view, validates its input against
 * rules from the host config, and sends the value as a verification request whose response is
 * routed back to UserIdLookupController. Only the most recently created view is tracked, through a
 * weak reference, and an earlier view has its listener removed so it stops calling back. The
 * network call runs through WelsavelSdk.execute. Each outcome ends in a generic error, in the
 * controller's eligibility error handling, or in returnWithUserId, which closes the flow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

public class SsnVerificationScreen2 implements ScreenFactory {
    private final UserIdLookupController controller;
    private final ScriptManager host;
    /**
     * Starts empty. validateSsn and submitSsn act on whatever view is still referenced, and the
     * reference is cleared once the view is collected.
     */
    private WeakReference<SsnVerificationView2> ssnViewRef = new WeakReference<>(null);

    public SsnVerificationScreen2(UserIdLookupController controller) {
        this.controller = controller;
        this.host = ScriptManager.getInstance();
    }

    @Override
    public View createView(Context context) {
        return createSsnView(context);
    }

    public SsnVerificationView2 createSsnView(Context context) {
        SsnVerificationView2 ssnView = new SsnVerificationView2(context);
        // Detaching the previous view stops a stale screen from validating or submitting through
        // this presenter.
        SsnVerificationView2 previousView = ssnViewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }

        ssnViewRef = new WeakReference<>(ssnView);

        ssnView.setListener(this);
        ssnView.setProgressSteps(this.controller.getSteps());
        ssnView.applyConfiguration();
        return ssnView;
    }

    public boolean validateSsn() {
        SsnVerificationView2 ssnView = ssnViewRef.get();
        if (ssnView == null) {
            // Validation needs a live view, so calling it before createSsnView or after the view
            // is collected fails here.
            throw new IllegalStateException();
        }

        boolean isValid = FieldValidator.validateLayoutFromConfig(
                host.getConfig(),
                ssnView.getSsnInputLayout(),
                "lookup_userid_verify_ssn_input_text_validation_rules",
                "lookup_userid_verify_ssn_input_text_validation_error_message",
                ""
        );

        // The continue button follows the latest validation result, so an invalid entry disables
        // it again.
        ssnView.setContinueButtonEnabled(isValid);
        return isValid;
    }

    public void onCancel() {
        Analytics2.track("Reset Password", this.controller.getAccountType(), "Verification", "SSN", "Cancel");
        this.controller.closeFlow();
    }

    /**
     * Only an Enter key-down is handled. It is consumed even when the SSN fails validation, so the
     * key does not fall through to the view's default handling.
     */
    public boolean onSsnKeyDown(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (this.validateSsn()) {
            this.submitSsn();
        }

        return true;
    }

    public void submitSsn() {
        Analytics2.track("Reset Password", this.controller.getAccountType(), "Verification", "SSN", "Continue");

        SsnVerificationView2 ssnView = ssnViewRef.get();

        // If the view is gone, the tap is dropped after the analytics event and before any
        // progress indicator is shown.
        if (ssnView == null) {
            return;
        }

        ViewUtils.hideKeyboardFromActivity(ssnView);

        PlugInScreen.getCurrent().beginProgress();

        String ssn = null;
        try {
            // The raw text from the view is passed through host.getSecureValue before it goes into
            // the request.
            ssn = host.getSecureValue(ssnView.getSsn());

            SypiRequest request = buildVerificationRequest(ssn);
            // The request is fetched off the calling thread. request is effectively final, which
            // lets the Runnable capture it.
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleVerificationResponse(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while preparing the request clears the overlay started above and reports
            // a generic error.
            PlugInScreen.getCurrent().hideOverlay();
            controller.showGenericError();
        }
    }

    private SypiRequest buildVerificationRequest(String ssnValue) {
        SypiRequest request = new SypiRequest("lookup_userid_verification");
        request.addElement("validation_code", ssnValue);
        return request;
    }

    private void handleVerificationResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            // A network exception is only logged, leaving response null so it is handled as an
            // invalid response below.
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }
        if (response == null) {
            //invalid response from network
            //alert as generic SYF error
            controller.showGenericError();
            return;
        }

        // A missing success field counts as false. That case goes to the controller's error
        // handling, which hides the overlay and picks its reaction from error_status.
        boolean success = JsonTool.getBoolean(response, "success", false);
        if (!success) {
            // display error from response
            controller.handleEligibilityError(response);
            return;
        }

        handleVerificationSuccess(response);
    }

    private void handleVerificationSuccess(JsonObject response) {
        PlugInScreen currentScreen = PlugInScreen.getCurrent();
        // The overlay from submitSsn is hidden before the controller closes the flow.
        currentScreen.hideOverlay();

        // A missing user_id gives "", which leaves hasFoundUserId false after return.
        String userId = JsonTool.getStringOrEmpty(response, "user_id");
        this.controller.returnWithUserId(userId);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
