/*
 * Drives the create-profile screen of user registration. It builds a CreateProfileView and listens
 * to it, checks each field against config rules as the user types, and on register encrypts the
 * user id, password and email before sending a "user_registration_create" request on a background
 * executor. The response is routed by its "success" flag either to an error dialog or to a success
 * dialog that also ends the registration flow. The view is held only through a weak reference, so
 * onInputChanged and onRegister throw IllegalStateException if called before createRegisterView or
 * after the view has been collected.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

/**
 * The controller behind the register screen for sypi user registration.
 */
public class RegisterProfileStep implements ScreenFactory, CreateProfileListener {

    private final ScriptManager flow;
    private final RegistrationManager registrationCallbacks;
    /**
     * Encrypts each profile field before it goes into the request; its encrypt can throw, which
     * onRegister catches.
     */
    private final EncryptedIdManager cipher;

    /**
     * Weak so this step does not keep a discarded view alive; it starts empty, so calls made
     * before createRegisterView find null.
     */
    private WeakReference<CreateProfileView> registerViewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return createRegisterView(context);
    }

    /**
     * Create a new controller for register view.
     */
    public RegisterProfileStep(ScriptManager flow) {
        this.flow = flow;
        // Both collaborators are fetched once here, so this step keeps the instances the script
        // manager returned at construction.
        this.registrationCallbacks = flow.getRegistrationManager();
        this.cipher = flow.getEncryptedIdManager();
    }

    /**
     * Create a new instance of a registration view, detaching any previous one.
     */
    public CreateProfileView createRegisterView(Context context) {
        CreateProfileView previousView = registerViewRef.get();
        // Clearing the old view's listener stops a replaced view from driving this step after a
        // new view is created.
        if (previousView != null) {
            previousView.setListener(null);
        }
        final CreateProfileView registerView = new CreateProfileView(context);
        registerViewRef = new WeakReference<>(registerView);
        registerView.setListener(this);
        registerView.bindStrings(this.flow.getConfig());
        return registerView;
    }

    /**
     * Handle a cancel button click.
     */
    public void onCancel() {
        registrationCallbacks.cancel();
        Analytics2.track("User Registration", "Create Profile", "Cancel");
    }

    /**
     * Update the view based on realtime validation.
     */
    public void onInputChanged(@NonNull CreateProfileView.CreateProfileData data) {
        CreateProfileView view = registerViewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }
        // The button starts disabled on every change and is re-enabled only when all four checks
        // pass.
        view.setRegisterButtonEnabled(false);

        PlugInConfig config = this.flow.getConfig();

        // Each validator call is the left operand of its &&, so every field is checked and shows
        // its own message even after an earlier one fails. For example, a bad user id sets
        // valuesValid to false, but the password, confirmation and email checks still run.
        boolean valuesValid = true;

        // Validate user id 
        valuesValid = FieldValidator.validateLayoutFromConfig(config, view.getUserIdInputLayout(),
                "user_registration_create_userid_input_text_validation_rules",
                "user_registration_create_userid_input_text_validation_error_message",
                "user_registration_profile_create_enter_user_id_help_text")
                && valuesValid;
        // Validate password
        valuesValid = FieldValidator.validateLayoutFromConfig(config, view.getPasswordInputLayout(),
                "user_registration_create_password_input_text_validation_rules",
                "user_registration_create_password_invalid_input_text_validation_error_message",
                "user_registration_profile_create_create_password_help_text")
                && valuesValid;
        // Validate password confirmation
        valuesValid = FieldValidator.validateMatchingFields(view.getPasswordInputLayout(),
                view.getRePasswordInputLayout(), config.getString(
                        "user_registration_confirm_password_input_text_validation_error_message"))
                && valuesValid;

        // Validate email address
        valuesValid = FieldValidator.validateLayoutFromConfig(config, view.getEmailInputLayout(),
                "user_registration_add_email_address_input_text_validation_rules",
                "user_registration_add_email_address_validation_error_message",
                "user_registration_profile_create_enter_email_address_help_text")
                && valuesValid;

        if (valuesValid) {
            view.setRegisterButtonEnabled(true);
        }
    }

    /**
     * Validate and submit user profile inputs to the server.
     */
    public void onRegister() {
        final CreateProfileView view = registerViewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }
        final CreateProfileView.CreateProfileData data = view.collectData();

        final SypiRequest request;
        // All three fields are encrypted in one try, so a failure in any of them builds no
        // request, shows the generic error and returns before progress starts.
        try {
            final String encryptedUserId = cipher.encrypt(data.userId);
            final String encryptedPassword = cipher.encrypt(data.password);
            final String encryptedEmail = cipher.encrypt(data.email);

            request = new SypiRequest("user_registration_create");
            request.addElement("user_id", encryptedUserId);
            request.addElement("password", encryptedPassword);
            request.addElement("email", encryptedEmail);
            request.addElement("offers", data.offerOptIn);
        } catch (Exception e) {
            Logger2.logException(e);
            this.registrationCallbacks.showGenericError();
            return;
        }

        // hide the keyboard
        ViewUtils.hideKeyboardFromActivity(view);

        // request network operations
        this.flow.getView().beginProgress();
        // The fetch runs through WelsavelSdk.execute, off the caller's thread, and the response
        // handlers below run in that same task.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleRegisterResponse(request);
            }
        });

        // Tracking runs after the request is queued, so it is recorded whether or not the request
        // later succeeds.
        Analytics2.track("User Registration", "Create Profile", "Register");
    }

    /**
     * Route the response depending on its contents or display error.
     */
    private void handleRegisterResponse(SypiRequest request) {
        JsonObject response = null;
        // Throwable is caught, so any failure in fetchResponse, not only a network error, is
        // logged and leaves response null.
        try {
            response = request.fetchResponse();
        } catch (Throwable e) {
            Logger2.logException(e);
        }

        // A null response shows only the generic error; neither the error nor the success handler
        // runs.
        if (response == null) {
            this.registrationCallbacks.showGenericError();
            return;
        }

        // A missing "success" flag reads as false, so such a response is handled as an error.
        if (!JsonTool.getBoolean(response, "success", false)) {
            handleRegisterError(response);
        } else {
            // On success the registration flow is cancelled, and then the server's "user_message"
            // or a default text is shown.
            handleRegisterSuccess(response);
        }
    }

    /**
     * Dismiss loading view and show an error message from the response.
     */
    private void handleRegisterError(JsonObject response) {
        // stop the loading indicator
        this.flow.getView().endProgress();
        // get server error message
        String errorStatus = JsonTool.getString(response, "error_status",
                "An unexpected error occurred");
        // show the message
        ErrorDialogs.showDialog(errorStatus);
    }

    /**
     * Dismiss the loading indicator and show a success message.
     */
    private void handleRegisterSuccess(JsonObject response) {
        // stop the loading indicator
        this.flow.getView().endProgress();
        // stop registration flow
        this.registrationCallbacks.cancel();
        // show the message
        ErrorDialogs.showDialog(JsonTool.getString(response, "user_message",
                "Profile created successfully"));
    }

    /**
     * This screen is shown without a toolbar.
     */
    @Override
    public boolean hasToolbar() {
        return false;
    }
}
