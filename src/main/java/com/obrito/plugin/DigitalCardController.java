/*
 * Drives the digital card sleeve by swapping ScreenFactory views into one card container, moving
 * between a home presenter, verify and OTP screens, the pay view and a help screen while keeping
 * the sleeve's pocket, touch lock and footer in step with each. Child presenters call back into
 * the public methods here (onCardFetched, showOtpScreen, leaveSubScreen and so on) to advance the
 * flow. currentScreen records which factory is showing so handleBack can choose the right back
 * action, and a LOG_OUT event returns to home. The constructor wires views only when a container
 * is given, and show must run before touches on the help overlay are handled.
 */
package com.obrito.plugin;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.widget.SleevedLayout;

public class DigitalCardController implements PlugInEventListener {
    private final ScriptManager host;
    private final DigitalCardService digitalCardService;
    private TextView header;
    private SleevedLayout sleeve = null;

    private ViewGroup cardContainer = null;
    /**
     * Last factory passed to showScreen; handleBack picks its action from this object's type.
     */
    private ScreenFactory currentScreen;
    private DigitalCardPresenter homeScreen;
    private View helpOverlay;
    /**
     * Kept across showPayView calls so the pay presenter is built once after each trip home;
     * showHome clears it and closeHelpScreen reuses it.
     */
    private DigitalCardPresenter2 payScreen;

    /**
     * Run by the sleeve's left footer, wired in the constructor; it collapses the sleeve rather
     * than leaving the pay screen.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            Analytics2.track("Digital Card", "Pay View", "Close");
            sleeve.minimize();
        }
    };

    public DigitalCardController(ScriptManager host, View cardContainer) {
        this.host = host;
        this.digitalCardService = host.getDigitalCardService();

        // With a null container no event listener is registered and sleeve, cardContainer, header
        // and helpOverlay all stay null, so the other methods need a container to have been given.
        if (cardContainer != null) {
            host.addEventListener(this);
            this.sleeve = cardContainer.findViewById(R.id.sleevedLayout);
            this.sleeve.setLeftFooterOnCb(closeRunnable);
            this.cardContainer = sleeve.findViewById(R.id.fgCardView);
            this.header = (TextView) this.sleeve.findViewById(R.id.sypi_sleeve_header);
            this.helpOverlay = cardContainer.findViewById(R.id.helpOverlayGroup);
        }
    }

    /**
     * Routes every touch on the help overlay through a GestureDetector and consumes it, so nothing
     * behind the overlay gets the touch; any single tap or fling dismisses the overlay.
     */
    private void attachGestureListener() {
        final GestureDetector detector = new GestureDetector(sleeve.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                hideHelpOverlay();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // An upward fling of more than 50 pixels also maximizes the sleeve, e.g. start Y
                // 400 and end Y 320 gives 80, so it maximizes; a downward fling gives a negative
                // value and only closes the overlay.
                if (e1.getY() - e2.getY() > 50) {
                    sleeve.maximize();
                }

                hideHelpOverlay();
                return true;
            }

        });

        helpOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * createView is called on every switch, the old view is removed first, the sleeve scroll goes
     * back to the top, and the factory becomes currentScreen so back handling follows what is on
     * screen.
     */
    private void showScreen(ScreenFactory screenFactory, boolean showHeader) {
        header.setVisibility(showHeader ? View.VISIBLE : View.GONE);

        cardContainer.removeAllViewsInLayout();
        cardContainer.addView(screenFactory.createView(sleeve.getContext()));
        sleeve.resetScroll();

        currentScreen = screenFactory;
    }

    /**
     * When the config disables the card this only logs and returns, leaving the overlay without
     * its gesture listener and no screen shown.
     */
    public void show() {
        if (!host.getConfig().isDigitalCardEnabled()) {
            Analytics2.track("Local API", "Card", "Disabled");
            return;
        }

        attachGestureListener();

        ColorStyles.applyBackgroundColor(sleeve, "background_color");
        ColorStyles.applyBackgroundColor(sleeve.findViewById(R.id.fgContainer), "background_color");

        header.setText(host.getConfig().getString("digital_card_verify_title"));
        // The home presenter is kept in homeScreen and refreshed only after its view is in the
        // container.
        homeScreen = new DigitalCardPresenter(this, host);
        showScreen(homeScreen, false);
        homeScreen.refresh();
    }

    /**
     * The help overlay appears when the sleeve is made visible until hideHelpOverlay has stored
     * the seen flag.
     */
    public void setSleeveVisible(boolean visible) {
        sleeve.setSleeveIsHidden(!visible);
        if (visible && !DigitalCardService.isHelpOverlayShown()) {
            showHelpOverlay();
        }
    }

    @Override
    public void onEvent(PlugInEvent event) {
        if (event == PlugInEvent.LOG_OUT) {
            showHome();
        }
    }

    /**
     * Storing the seen flag here is what stops setSleeveVisible from showing the overlay again on
     * later launches.
     */
    private void hideHelpOverlay() {
        helpOverlay.setVisibility(View.GONE);
        DigitalCardService.markHelpOverlayShown();
        Analytics2.track("Digital Card", "Tutorial", "Close");
    }

    private void showHelpOverlay() {
        helpOverlay.setVisibility(View.VISIBLE);
        Analytics2.track("Digital Card", "Tutorial");
    }

    /**
     * Clearing payScreen makes the next showPayView build a new pay presenter with the new card;
     * the sleeve is also reset, unlocked and given its pocket back.
     */
    private void showHome() {
        payScreen = null;
        helpOverlay.setVisibility(View.GONE);
        sleeve.resetSleeve();
        sleeve.setTouchControlsAreDisabled(false);
        sleeve.setShowPocket(true);

        DigitalCardPresenter screen = new DigitalCardPresenter(this, host);
        showScreen(screen, false);
        screen.setHelpTextVisible(true);
    }

    public void showOtpScreen(OtpPhoneAndDeliveryMethods methods) {
        sleeve.setShowPocket(false);
        OtpPresenter otpScreen = new OtpPresenter(this, host, methods);
        showScreen(otpScreen, true);
        Analytics2.track("Digital Card", "OTP");
    }

    public void showVerifyScreen(boolean skipVerifyLegal, boolean isCvvChallenge) {
        sleeve.setShowPocket(false);
        DigitalCardVerifyPresenter verifyScreen = new DigitalCardVerifyPresenter(this, host, skipVerifyLegal, isCvvChallenge);
        showScreen(verifyScreen, true);

        Analytics2.track("Digital Card", "Verify", skipVerifyLegal ? "CVV" : "SSN");
    }

    public void showFailure(String errors) {
        Analytics2.track("Local API", "Card", "Failed");
        sleeve.setShowPocket(true);
        sleeve.setTouchControlsAreDisabled(false);
        sleeve.resetSleeve();
        ErrorDialogs.showDialog(errors);
    }

    /**
     * Disables dragging and hides the footer; showPayView, showFailure and showHome turn touch
     * controls back on.
     */
    public void lockSleeve() {
        sleeve.setTouchControlsAreDisabled(true);
        sleeve.setLeftFooterIsVisible(false);
    }

    public void onCardFetched(DigitalCard result) {
        Analytics2.track("Local API", "Card", "Success");
        showPayView(result);
    }

    public void leaveSubScreen() {
        showHome();
    }

    public void showOtpVerify(OtpPhoneAndDeliveryMethods otpMethods, boolean resendHidden) {
        showScreen(new OtpVerifyScreen(this, host, otpMethods, resendHidden), true);
        Analytics2.track("Digital Card", "OTP", "OTP Code");
    }

    public void onCardReceived(DigitalCard digitalCard) {
        showPayView(digitalCard);
    }

    public void showOtpRequest(OtpPhoneAndDeliveryMethods deliveryMethods) {
        showScreen(new OtpPresenter(this, host, deliveryMethods), true);
    }

    public void leaveVerifyScreen() {
        showHome();
    }

    public void onCardUpdated(DigitalCard updatedCard) {
        showPayView(updatedCard);
    }

    private void showPayView(DigitalCard digitalCard) {
        sleeve.setTouchControlsAreDisabled(false);
        sleeve.setLeftFooterIsVisible(true);

        sleeve.setLeftFooterText(host.getConfig().getStringRes("card_backtoaccount_link_text", R.string.sypi_backToAccount));
        sleeve.setLeftFooterTextColor(ColorStyles.getLinkColor("card_backtoaccount_link_text_color"));

        sleeve.setShowPocket(true);
        // Only the first card after home creates the presenter; later calls from onCardReceived or
        // onCardUpdated show the existing one without passing the new card to it.
        if (payScreen == null) {
            payScreen = new DigitalCardPresenter2(this, host, digitalCard);
        }
        showScreen(payScreen, false);
        Analytics2.track("Digital Card", "Pay View");
    }

    /**
     * True when the sleeve is visible and maximized, or when the help overlay is on screen.
     */
    public boolean isHelpOrSleeveOpen() {
        return (sleeve == null ? false : !sleeve.isSleeveHidden() && sleeve.isMaximized()) || helpOverlay.isShown();
    }

    public void showHelpScreen() {
        CardStatusPresenter cardStatus = new CardStatusPresenter(this, host);
        header.setText(host.getConfig().getString("digital_card_help_screen_header"));
        sleeve.setShowPocket(false);
        showScreen(cardStatus, true);
    }

    /**
     * Goes back to the stored payScreen, so it expects the help screen to have been opened from
     * the pay view while payScreen is set.
     */
    public void closeHelpScreen() {
        Analytics2.track("Help Screen", "Close");
        sleeve.setShowPocket(true);
        showScreen(payScreen, false);
    }

    /**
     * Returns false so the caller handles back when neither the overlay nor a maximized sleeve is
     * open; otherwise it ends the progress overlay and cancels the service's latest request before
     * acting, and reports the event as consumed.
     */
    public boolean handleBack() {
        if (!isHelpOrSleeveOpen())
            return false;

        host.getView().endProgress();
        digitalCardService.cancelRequest();
        // intercept the back button and handle it
        if (helpOverlay.isShown()) {
            helpOverlay.setVisibility(View.GONE);
        } else {
            // Home and pay screens just collapse the sleeve, OTP and verify screens return home,
            // and the help screen returns to the pay view.
            if (currentScreen instanceof DigitalCardPresenter) {
                sleeve.minimize();
                sleeve.setTouchControlsAreDisabled(false);
            } else if (currentScreen instanceof OtpPresenter || currentScreen instanceof OtpVerifyScreen) {
                leaveSubScreen();
            } else if (currentScreen instanceof DigitalCardVerifyPresenter) {
                leaveVerifyScreen();
            } else if (currentScreen instanceof DigitalCardPresenter2) {
                sleeve.minimize();
                Analytics2.track("Digital Card", "Pay View", "Back");
            } else if (currentScreen instanceof CardStatusPresenter) {
                Analytics2.track("Help Screen", "Back");
                closeHelpScreen();
            }
        }

        return true;
    }

}
