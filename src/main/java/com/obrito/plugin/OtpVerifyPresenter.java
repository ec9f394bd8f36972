/*
 * Drives the one-time-passcode screen during a credit application. It creates an OTPVerifyView and
 * holds it only through a weak reference, then keeps the verify button enabled exactly while the
 * code field has input. Verify or Enter sends the code to the server on a background executor. On
 * success it hands the response to ApplyManager; on failure it re-enables the button and reports
 * the error. Resend builds a new OTP request from the account and phone passed to setCredentials,
 * so that must be called before resend is used. reset detaches the current view and clears the
 * credentials.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OTPVerifyView;

import java.lang.ref.WeakReference;

public final class OtpVerifyPresenter implements ScreenFactory, OTPVerifyView.Control {
    private final ApplyManager applyManager;
    private ScriptManager plugInCore;
    /**
     * A weak reference, so the presenter never keeps a discarded view alive; every reader must
     * allow for get() returning null.
     */
    private WeakReference<OTPVerifyView> viewRef = new WeakReference<>(null);
    private String accountNumber;
    private String phoneNumber;
    private boolean resendHidden = false;

    public OtpVerifyPresenter(ApplyManager applyManager){
        this.applyManager = applyManager;
        plugInCore = ScriptManager.getInstance();
        reset();
    }

    /**
     * Detaching the control stops callbacks from an old view reaching this presenter before the
     * credentials are cleared.
     */
    public void reset(){
        synchronized(this){
            OTPVerifyView view = viewRef.get();
            if(view != null){
                view.setControl(null);
            }
        }
        resendHidden = false;
        accountNumber = null;
        phoneNumber = null;
    }

    public void setCredentials(String accountNum, String phone){
        accountNumber = accountNum;
        phoneNumber = phone;
    }

    /**
     * The previous view is detached before the new one is attached, so only the newest view can
     * drive the presenter. synchronized keeps the reference swap consistent with currentView.
     */
    public synchronized OTPVerifyView createOtpView(Context context){
        OTPVerifyView previousView = viewRef.get();
        if(previousView != null){
            previousView.setControl(null);
        }

        OTPVerifyView view = new OTPVerifyView(context);
        viewRef = new WeakReference<>(view);
        view.setControl(this);
        view.setIsResendLinkVisible(!resendHidden);
        view.configureView(plugInCore.getConfig());

        // Setting the button state from the input right away means a new view with an empty field
        // starts with verify disabled.
        updateVerifyButton(view);

        Analytics2.track("Apply", "OTP", "OTP Code");

        return view;
    }

    @Override
    public boolean hasToolbar(){
        return false;
    }

    @Override
    public View createView(Context context){
        return createOtpView(context);
    }

    @Override
    public void onTextChangedVerify(CharSequence s, int start, int before, int count){
        refreshVerifyButton();
    }

    @Override
    public void afterTextChanged(Editable s){

    }

    private void refreshVerifyButton(){
        updateVerifyButton(currentView());
    }

    private void updateVerifyButton(OTPVerifyView view){
        boolean hasInput = view.getOtpInput().length() > 0;
        view.setEnabledVerifyButton(hasInput);
    }

    private synchronized OTPVerifyView currentView(){
        return viewRef.get();
    }

    @Override
    public void onClickCancelButton(){
        Analytics2.track("Apply", "OTP", "OTP Code", "Cancel");
        applyManager.restartApply();
    }

    @Override
    public void onClickResendButton(){
        resendCode();
    }

    /**
     * The link is hidden and the input cleared on the calling thread before the network call, then
     * the response is handled off the UI thread through WelsavelSdk.execute.
     */
    private void resendCode(){
        final SypiRequest request = OtpController.buildOtpRequest(phoneNumber, accountNumber);
        OTPVerifyView view = currentView();

        PlugInScreen.getCurrent().beginProgress();
        view.setIsResendLinkVisible(false);
        view.setInputText("");

        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run(){
                handleResendResponse(request);
            }
        });
    }

    /**
     * A network exception is only printed and leaves the response null, which is reported as a
     * generic error. On an unsuccessful response, the application is restarted before the overlay
     * is hidden and the server error is shown.
     */
    private void handleResendResponse(SypiRequest request){
        JsonObject response = null;
        try{
            response = request.fetchResponse();
        }catch(SdkNetworkException ex){
            ex.printStackTrace();
        }

        if(response == null){
            applyManager.showGenericError();
            return;
        }

        boolean success = JsonTool.getBoolean(response, "success", false);
        if(success){
            PlugInScreen.getCurrent().hideOverlay();
        }else{
            applyManager.restartApply();
            PlugInScreen.getCurrent().hideOverlay();
            applyManager.showServerError(response);
        }
    }

    @Override
    public boolean onKeyVerify(View v, int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            submitOtp();
            return true;
        }
        return false;
    }

    @Override
    public void onClickVerifyButton(){
        submitOtp();
    }

    private void submitOtp(){
        OTPVerifyView view = currentView();
        // Returns when the button is disabled. Because of this, Enter with an empty field, or a
        // second tap while a request is in flight, sends nothing.
        if(!view.isEnabledVerifyButton()) return;

        Analytics2.track("Apply", "OTP", "OTP Code", "Verify");

        // Disabling before sending blocks duplicate submissions until enableVerifyRunnable turns
        // the button back on.
        view.setEnabledVerifyButton(false);
        ViewUtils.hideKeyboardFromActivity(view);

        final SypiRequest request = new SypiRequest("apply_otp_submit");
        request.setAttachAuth(false);
        request.addElement("otp", view.getOtpInput());

        PlugInScreen.getCurrent().beginProgress();

        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run(){
                handleSubmitResponse(request);
            }
        });
    }

    /**
     * Runs on the background executor. A successful response goes to approval handling. Otherwise
     * handleApplyStatus gets the first chance, and a true result means it dealt with the response.
     * Only when it returns false does the generic failure path run.
     */
    private void handleSubmitResponse(SypiRequest request){
        JsonObject response = null;
        try{
            response = request.fetchResponse();
        }catch(SdkNetworkException ex){
            ex.printStackTrace();
        }

        if(response == null){
            // Posted to the UI thread because this handler runs on the background executor and
            // changes a view.
            UiThreadUtil.post(enableVerifyRunnable);
            applyManager.showGenericError();
            return;
        }

        boolean success = JsonTool.getBoolean(response, "success", false);
        if(success){
            applyManager.handleApprovalResponse(response);
            return;
        }

        if(applyManager.handleApplyStatus(response)){
            return;
        }

        PlugInScreen.getCurrent().endProgress();
        UiThreadUtil.post(enableVerifyRunnable);
        applyManager.showServerError(response);
    }

    /**
     * Enabling first and then recomputing from the input means the final state depends only on the
     * text. For example, "123456" leaves verify enabled, while an empty field leaves it disabled.
     * It returns quietly if the view has already been collected.
     */
    private Runnable enableVerifyRunnable = new Runnable() {
        @Override
        public void run(){
            OTPVerifyView view = currentView();
            if(view == null) return;
            view.setEnabledVerifyButton(true);
            refreshVerifyButton();
        }
    };

}
