/*
 * Handles choosing one of several accounts after login, plus any CVV or SSN check that follows. As
 * a LoginListener it gets onAccountsAvailable from LoginManager.handleLoginResult. With more than
 * one dual card it shows the challenge view and waits for onAccountSelected; otherwise it submits
 * the current selectedIndex at once. Every reply passes through handleCvvResponse. That method
 * returns success to handleLoginResult, prompts through a dialog whose buttons come back as
 * CvvAction events, or hands the error to login error handling. cvvPending marks that the
 * challenge view is open, and it stops cancels and unhandled errors from reopening the login tab.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;

public class MultiAcctSelector implements DialogEventBus.DialogEventListener, LoginManager.LoginListener {
    final private ScriptManager app;
    private LoginManager loginManager;
    private BaseFlowStep loginFlow;
    /**
     * True from showing the challenge view until onProceed, returnToLogin, or a login error that
     * handleLoginError reports as handled.
     */
    private boolean cvvPending = false;

    public MultiAcctSelector(ScriptManager app) {
        this(app, false);
    }
    public MultiAcctSelector(ScriptManager app, boolean finishOnSuccess) {
        this.app = app;
        this.loginManager = app.getLoginManager();
        this.finishOnSuccess = finishOnSuccess;
        // Registration gives onEvent the CvvAction events from CvvDialog.
        DialogEventBus.addListener(this);
    }


    enum CvvAction {
        CVV_SUBMIT, CVV_CANCEL;
    }

    // when set, onProceed returns to the login tab instead of logging out
    private boolean finishOnSuccess = false;

    @Override
    public void onAccountSelected(int index, String clientId, AccountSession.DualCard dualCard) {
        // Only the index and clientId are used; the card itself is looked up again from the offer
        // store when the request is built.
        selectAccount(index, clientId);
    }

    @Override
    public void onProceed() {
        cvvPending = false;
        // With finishOnSuccess the user goes back to the login tab; otherwise the whole session is
        // logged out.
        if (finishOnSuccess) {
            loginManager.getNavigator().showLogin();
        } else {
            app.logOut();
        }
    }

    @Override
    public void onAccountsAvailable(AccountManager2 authManager, BaseFlowStep flow) {
        this.loginFlow = flow;
        // Progress ends before the challenge view opens because the user must choose there.
        if (authManager.getSession().getDualCards().size() > 1) {
            PlugInScreen.getCurrent().endProgress();
            cvvPending = true;
            loginManager.getNavigator().showLoginFlow(this);
        } else {
            // With a single card, the request runs synchronously on the caller's thread, using
            // selectedIndex (0 unless an earlier selectAccount changed it).
            submitAccountSelection();
        }
    }

    /**
     * Index into app.getOfferStore().getDualCards(). checkCvv sends it as a decimal string, e.g. 2
     * becomes "2".
     */
    private int selectedIndex = 0;

    public void selectAccount(int index, String clientId) {
        selectedIndex = index;
        // The clientId is kept in errorStatus so that showCvvPrompt can later choose CVV or SSN
        // wording.
        errorStatus = clientId;
        PlugInScreen.getCurrent().beginProgress();
        // The request runs on the SDK executor, off the caller's thread, after beginProgress.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                submitAccountSelection();
            }
        });
    }

    private void submitAccountSelection() {
        SypiRequest request = new SypiRequest("multiacct_select");
        request.addProfileId();
        // selectedIndex must be a valid index into the offer store's dual cards, and the list
        // entry must be a DualCard.
        AccountSession.DualCard card1 = (AccountSession.DualCard) app.getOfferStore().getDualCards().get(selectedIndex);
        request.addElement("selected_clientId", card1.getSelectedClientId());
        request.addElement("selected_accountType", card1.getSelectedAccountType());
        request.addElement("selected_account", card1.getSelectedAccount());
        JsonObject reply = null;
        try {
            reply = request.fetchResponse();
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        handleCvvResponse(reply);
    }

    @SuppressLint("InflateParams")
    private void showCvvPrompt(String message) {
        // When the server sends no message, isDualCard on the stored clientId picks both the title
        // and the default text.
        boolean isCvv = AccountSession.isDualCard(errorStatus);
        String title = isCvv ? "Enter CVV" : "Enter SSN";
        if (TextUtils.isEmpty(message)) {
            if (isCvv) {
                message = "For security purposes, please enter the Three Digit Security Code from the back of your card";
            } else {
                message = "For security purposes, please enter the last 4 digits of your Social Security Number";
            }
        }
        ErrorDialogs.displayCustomDialog(new CvvDialog(title, message));
    }

    /**
     * Like selectAccount, this shows progress on the calling thread and sends the request on the
     * SDK executor.
     */
    private void submitCvv(final String cvv) {
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                checkCvv(cvv);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Cancel or Submit, and each posts a
     * CvvAction.
     */
    static class CvvDialog implements DialogEventBus.DialogFactory {
        String title;
        String message;
        public CvvDialog(String title, String message) {
            this.title = title;
            this.message = message;
        }

        @NonNull
        @Override
        public Dialog create(final Context ctxt) {

            @SuppressLint("InflateParams")
            final EditText input = (EditText) LayoutInflater.from(ctxt).inflate(R.layout.sypi_cvv_view, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
            builder.setView(input)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogEventBus.notifyListeners(CvvAction.CVV_CANCEL, null);
                        }
                    })
                    .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The keyboard is hidden before the text is read and sent as
                            // CVV_SUBMIT.
                            ViewUtils.hideKeyboard(ctxt, input);
                            String cvv = input.getText().toString();
                            DialogEventBus.notifyListeners(CvvAction.CVV_SUBMIT, cvv);
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public void onEvent(Object eventType, Object[] args) {
        if (null != eventType && eventType instanceof CvvAction) {
            CvvAction action = (CvvAction)eventType;
            switch (action) {
                case CVV_SUBMIT:
                    String cvv = (String) args[0];
                    submitCvv(cvv);
                    break;
                case CVV_CANCEL:
                    cancelCvv();
                    break;
            }
        }
    }

    /**
     * Only SdkNetworkException is caught here; a null reply then goes to returnToLogin.
     */
    private void checkCvv(String cvv) {
        SypiRequest request = new SypiRequest("multiacct_cvv_check");
        request.addProfileId();
        request.addElement("cvv", cvv);
        request.addElement("selected_account", Integer.toString(selectedIndex));
        JsonObject reply = null;
        try {
            reply = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }
        handleCvvResponse(reply);
    }

    /**
     * On success the reply goes back to handleLoginResult with this object as listener, so a reply
     * with more dual cards comes back to onAccountsAvailable.
     */
    private void handleCvvResponse(final JsonObject reply) {

        if (reply == null) {
            returnToLogin();
        } else {
            boolean success = JsonTool.getBoolean(reply, "success", false);
            if (!success) {
                handleCvvError(reply);
            } else {
                loginManager.handleLoginResult(reply, this, loginFlow);
            }
        }
    }

    private void handleCvvError(JsonObject reply) {
        String status = JsonTool.getString(reply, "error_status", "");
        // A detour status reopens the prompt, showing the first errors entry or, when there is
        // none, the default text.
        boolean isCvv = "detour_multiacct_cvv_check".equalsIgnoreCase(status);
        if (isCvv) {
            String message = JsonTool.getFirstStringFromArray(reply, "errors", null);
            PlugInScreen.getCurrent().endProgress();
            showCvvPrompt(message);
        } else {
            PlugInScreen.getCurrent().hideOverlay();
            // Handled errors clear cvvPending and reopen login. Unhandled errors leave the
            // challenge view in place if it is open, and otherwise reopen login.
            boolean result = loginManager.handleLoginError(reply);
            if (result) {
                cvvPending = false;
                loginManager.getNavigator().showLogin();
            } else if (cvvPending) {
                return;
            } else {
                loginManager.getNavigator().showLogin();
            }
        }
    }
    /**
     * Holds the clientId from selectAccount, not a server status; it starts empty until an account
     * is selected.
     */
    private String errorStatus = "";

    /**
     * Logs out at once, then 100 ms later on the UI thread clears any pending payment, shows the
     * login error and ends progress.
     */
    private void returnToLogin() {
        cvvPending = false;
        app.getView().showOverlayNow();
        app.logOut();
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginManager.resetAndRefresh();
            }
        },100);
    }

    /**
     * The overlay is hidden in every case, but the login tab reopens only when no challenge view
     * is open.
     */
    private void cancelCvv() {
        PlugInScreen.getCurrent().hideOverlay();
        if (cvvPending) {
            return;
        }

        loginManager.getNavigator().showLogin();
    }

}
