package com.obrito.plugin;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.widget.SleevedLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main controller for the plugin view.
 */
@SuppressWarnings("WeakerAccess")
public final class PlugInScreen implements PlugInEventListener {
    /**
     * Used by showDialogInternal() once the plugin is configured. It is held weakly so this static
     * field does not keep a FragmentManager alive.
     */
    static WeakReference<FragmentManager> fragmentManagerRef = new WeakReference<>(null);

    /**
     * Retrieves current instance of PlugInScreen
     * This function is deprecated.
     * @return Current view
     */
    @Deprecated
    public static synchronized PlugInScreen getCurrent() {
        // May return a detached screen that has no root view.
        return ScriptManager.getInstance().getView();
    }

    private final NavTabController tabController;
    private final NavigationController navigation;
    private final ProgressOverlay progressOverlay;
    private final DigitalCardController digitalCardController;
    private final ErrorViewHolder errorViewHolder;
    private TextView debugTitle;
    private SleevedLayout contentSleeve;
    private NestedScrollView contentScroll;
    private View helpOverlayGroup;
    private ViewGroup rootView;
    private FrameLayout loginFrame;
    private final ScriptManager plugIn;
    private Button skipButton;

    private final AtomicBoolean rendered = new AtomicBoolean(false);
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * Back is acted on only on an uncanceled ACTION_UP, so one press is handled once. Returning
     * false leaves the key to the host whenever the plugin has nowhere to go back to.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Check if the key event was the Back button
            int action = event.getAction();
            boolean canceled = event.isCanceled();
            if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP && !canceled) {
                // If we're on a page that we can go back from...
                if (handleBack()) {
                    onBackPressed();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Detached screen: the root view, tab controller, help overlay and bound views are all null.
     * Every method that touches them must first check rootView, isActive() or isReady().
     */
    PlugInScreen(ScriptManager plugIn) {
        this.plugIn = plugIn;
        this.rootView = null;
        navigation = plugIn.getNavigationController();
        tabController = null;
        progressOverlay = new ProgressOverlay(rootView, this);
        digitalCardController = new DigitalCardController(plugIn, rootView);
        errorViewHolder = null;
    }

    /**
     * Every view looked up below must exist in the layout; skipButton and the interaction frame
     * are dereferenced right away.
     */
    PlugInScreen(ViewGroup root, ScriptManager plugIn) {
        this.plugIn = plugIn;
        this.rootView = root;

        navigation = plugIn.getNavigationController();

        tabController = new NavTabController(plugIn, this, navigation, this.rootView);
        progressOverlay = new ProgressOverlay(this.rootView, this);
        digitalCardController = new DigitalCardController(plugIn, this.rootView);
        errorViewHolder = new ErrorViewHolder(this.rootView, this);

        debugTitle = this.rootView.findViewById(R.id.tvDebugTitle);
        contentSleeve = this.rootView.findViewById(R.id.sleevedLayout);
        contentScroll = this.rootView.findViewById(R.id.sypi_contentFrame);
        helpOverlayGroup = this.rootView.findViewById(R.id.helpOverlayGroup);
        loginFrame = this.rootView.findViewById(R.id.sypi_loginFrame);

        this.rootView.setOnKeyListener(onKeyListener);

        // Bind touch events to prevent timeout
        this.rootView.findViewById(R.id.sypi_userInteractionFrame).setOnTouchListener(new SessionTimer.InteractionTouchListener(plugIn));

        // Moves focus back to the content layout
        skipButton = this.rootView.findViewById(R.id.skipbutton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentSleeve.clearFocus();
                contentSleeve.requestFocus();
            }
        });

        // Until the session is ready, content stays hidden and the unavailable state is shown. An
        // INITIALIZE event or the next onResume() re-runs the checks.
        if (!plugIn.isSessionValid()) {
            hideAll();
        }
    }

    /**
     * Navigation state is notified even for a detached screen; only the enabled flag needs a root
     * view.
     */
    void onPause() {
        navigation.resume();
        if (rootView == null) {
            return;
        }
        // While disabled, isActive() is false, so posted results, initialize() and non-configured
        // dialogs are dropped.
        enabled.set(false);
    }

    void onResume() {
        navigation.pause();
        if (rootView == null) {
            return;
        }
        enabled.set(true);
        if (canShow()) {
            render();
            renderContent();
            endProgress();
        }
    }

    /**
     * Checks run in this order, and the first failing one sets the visible state and stops.
     * getRootedDeviceMessage() is reached only after isDeviceCompromised() has already found a
     * non-null config. refreshFeatures() is called only when every earlier check passed.
     */
    private boolean canShow() {
        if (!ViewUtils.isPlayServicesReady(rootView.getContext())) {
            Analytics2.track("Error", "Version of OS not supported");
            progressOverlay.forceHide();
            contentSleeve.setVisibility(View.INVISIBLE);
            errorViewHolder.showError("Version of OS not supported");
            return false;
        }
        // Content stays hidden with no error shown; the INITIALIZE event re-runs the checks once
        // initialization finishes.
        if (plugIn.getSypiInitializer().isInitInProgress()) {
            contentSleeve.setVisibility(View.INVISIBLE);
            return false;
        }
        if (!PlugInConfig.isLoaded()) {
            progressOverlay.forceHide();
            contentSleeve.setVisibility(View.INVISIBLE);
            errorViewHolder.showRetryError("");
            return false;
        }
        if (plugIn.isDeviceCompromised()) {
            progressOverlay.forceHide();
            contentSleeve.setVisibility(View.INVISIBLE);
            errorViewHolder.showError(PlugInConfig.getInstance().getRootedDeviceMessage());
            return false;
        }
        if (plugIn.getSypiInitializer().refreshFeatures()) {
            progressOverlay.showNow();
            contentSleeve.setVisibility(View.INVISIBLE);
            return false;
        }
        errorViewHolder.hideRetry();
        return true;
    }

    /**
     * Visibility is restored on every call, but the layout is built only once per screen. Later
     * calls skip clearing the frames.
     */
    private void render() {
        contentSleeve.setVisibility(View.VISIBLE);
        if (rendered.get()) {
            return;
        }
        navigation.initControls();
        refreshLogin();

        PlugInConfig config = PlugInConfig.getInstance();
        ColorStyles.applyBackgroundColor(rootView, "background_color");
        tabController.applyStyle(config);

        loginFrame.removeAllViewsInLayout();
        contentScroll.removeAllViewsInLayout();

        tabController.setTabLabels(config);

        rendered.set(true);
    }

    /**
     * Needs both a completed render() and a ready session; otherwise the current navigation state
     * is not applied.
     */
    private void renderContent() {
        if (isReady() && plugIn.isSessionValid()) {
            NavigationController.NavigationSnapshot result = navigation.current();

            tabController.selectTab(result.tab);
            applyResult(result);
        }
    }

    @Override
    public void onEvent(PlugInEvent event) {
        // Any other event is ignored by the screen.
        switch (event) {
            case NEW_ENVIRONMENT:
                onNewEnvironment();
                break;
            case INITIALIZE:
                initialize();
                break;
            case LOGIN_UPDATED:
                refreshLogin();
                break;
        }
    }

    private void refreshLogin() {
        if (plugIn.getAuthManager().isLoggedIn() && plugIn.getConfig().isDigitalCardEnabled()) {
            digitalCardController.show();
        }
    }

    private void initialize() {
        // Ignored while paused or detached; the next onResume() performs the same steps.
        if (!isActive()) {
            return;
        }

        if (canShow()) {
            render();
            renderContent();
            endProgress();
        }
    }

    ScreenHelper createHelper() {
        return new ScreenHelper();
    }

    /**
     * Applies the navigation state produced by logging out
     */
    public void applyLogout() {
        // Navigation is reset even for a detached screen; only applying the result needs a root
        // view.
        NavigationController.NavigationSnapshot result = navigation.logout();

        if (rootView == null) {
            return;
        }
        postResult(result);
    }

    /**
     * Hide all content and restart initialization
     */
    void reload() {
        if (rootView == null) {
            return;
        }
        hideAll();
        plugIn.clearSession();
    }

    /**
     * Starts the progress indicator.
     */
    public void beginProgress() {
        progressOverlay.beginProgress();
    }

    /**
     * Shows the overlay immediately
     */
    public void showOverlayNow() {
        progressOverlay.showNow();
    }

    /**
     * Ends the progress indicator
     */
    public void endProgress() {
        progressOverlay.endProgress();
    }

    /**
     * Hides the overlay
     */
    public void hideOverlay() {
        progressOverlay.forceHide();
    }

    /**
     * Remove view components from view group
     */
    void detach() {
        // Clearing rootView makes isActive() and isReady() false, so results posted before this
        // are dropped when they run.
        rootView = null;
        contentSleeve = null;
        loginFrame = null;
    }

    /**
     * Forgets the rendered layout after a change of environment, so the next render builds the
     * tabs and the sections again.
     */
    void reset() {
        rendered.set(false);
        if (tabController != null) {
            tabController.tabLayout.removeAllTabs();
        }
    }

    /**
     * Restarts the progress count while the features load; the render that follows ends it.
     */
    void resetProgress() {
        progressOverlay.reset();
    }

    void onNewEnvironment() {
        plugIn.getLoginManager().clearPendingPaymentFlow();
    }

    private boolean isReady() {
        return rootView != null && rendered.get();
    }

    /**
     * Navigates away from the login screen if the user is logged in
     */
    public void backFromLogin() {
        if (!plugIn.getAuthManager().isLoggedIn()) {
            return;
        }
        postResult(navigation.backFromLogin());
    }

    /**
     * Null is ignored. ACCOUNT and LOGIN share one event that depends on authentication, and
     * sections not listed are not tracked.
     */
    private void showTab(FlowType screen) {
        if (screen == null) {
            return;
        }
        switch (screen) {
            case ACTIVITY:
                Analytics2.track("Activity");
                break;
            case ACCOUNT:
            case LOGIN:
                if (plugIn.isAuthenticated()) {
                    Analytics2.track("Account", "Account Summary");
                } else {
                    Analytics2.track("Account");
                }
                break;
            case PAYMENT:
                Analytics2.track("Payments");
                break;
            case OFFERS:
                Analytics2.track("Offers");
                break;
            case MORE:
                Analytics2.track("More");
                break;
            case REWARDS:
                Analytics2.track("Rewards");
                break;
        }
    }

    /**
     * Sets the current control (content screen) for a given section (tab).
     * @param section Section to set current component for
     * @param control Component to set as current
     */
    public void navigateTo(FlowType section, ScreenFactory control) {
        postResult(navigation.setControl(section, control));
    }

    /**
     * Switches to a new tab without a specific control.
     * @param section Section to transition user to
     */
    public void navigateToTab(final FlowType section) {
        openTab(section, null);
    }

    /**
     * Opens the given tab, optionally with a control
     * @param section Section to open
     * @param control Control to show, may be null
     */
    public void openTab(final FlowType section, final ScreenFactory control){
        postResult(navigation.navigateTo(section, control));
    }

    /**
     * Checks if the Back button should be handled by the plugin.
     * @return True if the back button should be passed to the view for handling, false
     *         otherwise.
     */
    public boolean handleBack() {
        // Requires an enabled, attached screen that has rendered.
        if (!isActive()) {
            return false;
        }
        if (!isReady()) {
            return false;
        }
        return digitalCardController.isHelpOrSleeveOpen() || navigation.hasBackStack();
    }

    /**
     * This function should trigger any back interactions within the screen
     * and is triggered from within the android host activity when back is pressed.
     *
     * @see #handleBack
     */
    public void onBackPressed() {
        if (!isActive()) {
            return;
        }

        // Must run on the main thread. Recording the interaction restarts the inactivity timeout.
        UiThreadUtil.checkIfOnMainThread();

        plugIn.getSessionTimer().recordInteraction();
        // First, let the digital card controller intercept the Back press.
        if (digitalCardController.handleBack()) {
            return;
        }
        NavigationController.NavigationSnapshot models = navigation.navigateBack();
        applyResult(models);
    }

    /**
     * Handles notification messages by navigating user to the target screen
     * @param section Target section
     * @param link Link to associate with section
     */
    public void navigateByLink(String section, String link) {
        // Both parts are required; a message missing either one is dropped without navigating.
        if (TextUtils.isEmpty(section) || TextUtils.isEmpty(link)) {
            return;
        }
        postResult(navigation.navigateByLink(section, link));
    }

    /**
     * Resumes pending banner work
     */
    public void resumePending() {
        if (rootView == null) {
            return;
        }
        plugIn.getLoginManager().resumePending();
    }

    /**
     * Displays a dialog fragment on the top view.
     * @param dialog Fragment to display
     * @param tag Fragment tag
     */
    public static void showDialog(DialogFragment dialog, String tag) {
        getCurrent().showDialogInternal(dialog, tag);
    }

    /**
     * Display a dialog fragment using the active view
     * @param dialog Fragment to display
     * @param tag Fragment tag
     * @see #showDialog(DialogFragment, String)
     */
    public void showDialogInternal(final DialogFragment dialog, final String tag) {
        // Configured: uses the static manager and ignores rootView and the enabled flag. Otherwise
        // it needs a root view, a non-null dialog, an active plugin fragment and an enabled
        // screen.
        if (ScriptManager.isConfigured()) {
            FragmentManager fm = PlugInScreen.fragmentManagerRef.get();
            if (fm != null) {
                if (!fm.isDestroyed()) {
                    dialog.show(fm, tag);
                } else {
                    return;
                }
            } else {
                return;

            }
        } else {
            if (rootView == null || dialog == null) {
                return;
            }
            Fragment fragment = SynchronyPlugInFragment.getActiveInstance();

            FragmentManager fm = fragment == null ? null : fragment.getFragmentManager();
            if (fm == null) {
                return;
            }
            if (!fm.isDestroyed() && enabled.get()) {
                dialog.show(fm, tag);
            }
        }
    }

    boolean isActive() {
        return rootView != null && enabled.get();
    }

    void postResult(final NavigationController.NavigationSnapshot result) {
        // The activity check is repeated when the runnable runs, because the screen may have
        // paused or detached after posting.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (!isActive()) {
                    return;
                }
                applyResult(result);
            }
        });
    }

    /**
     * Main thread only. The tab is reselected only for a reverted result. The CARD section never
     * changes the tab bar or the content frame.
     */
    void applyResult(NavigationController.NavigationSnapshot result) {
        UiThreadUtil.checkIfOnMainThread();

        if (result.reverted) {
            tabController.selectTab(result.tab);
        }
        if (!(result.control instanceof LoadingScreen)) {
            showTab(result.section);
        }
        FlowType sectionDef = result.section;
        if (sectionDef != FlowType.CARD) {
            tabController.setTabBarVisibility(sectionDef.tabBarVisible ? View.VISIBLE : View.GONE);
        }

        updateSleeve(result);

        contentScroll.scrollTo(0, 0);
        if (result.changed) {
            if (result.section != FlowType.CARD) {
                View child = result.control.createView(rootView.getContext());
                // A view can have only one parent, and addView() would throw if the child were
                // still attached elsewhere.
                ViewUtils.detachFromParent(child);
                contentScroll.removeAllViewsInLayout();
                contentScroll.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        ViewUtils.hideKeyboard();
    }

    private void updateSleeve(NavigationController.NavigationSnapshot result) {
        // The section's value overrides the tab's. When the section has none, the tab's value must
        // be non-null, because it is unboxed below.
        Boolean sectionSleeve = result.section.sleeveVisible;
        if (sectionSleeve == null) {
            sectionSleeve = result.tab.sleeveVisible;
        }

        boolean sleeveVisible = sectionSleeve
                && plugIn.getConfig().isDigitalCardEnabled()
                && plugIn.getAuthManager().isLoggedIn()
                && !(result.control instanceof TutorialViewFactory);
        digitalCardController.setSleeveVisible(sleeveVisible);
    }

    /**
     * Needs a bound root view, so it is called only from the attached constructor and from
     * reload().
     */
    private void hideAll() {
        contentSleeve.setVisibility(View.GONE);
        errorViewHolder.showUnavailable();
        progressOverlay.reset();
        helpOverlayGroup.setVisibility(View.GONE);
    }

    /**
     * Navigate user to the login tab
     * @see NavigationOperations
     */
    public void showLogin() {
        navigateToTab(FlowType.LOGIN);
    }

    /**
     * Display a component from one of the common operations defined in
     * {@link NavigationOperations}
     * @param op Operation to display
     */
    public void showItem(NavigationOperations op) {
        postResult(navigation.navigateRoute(op));
    }

}
