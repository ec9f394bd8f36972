/*
 * Drives the camera search screen. start reads UI parameters from a Bundle and picks the initial
 * lens. resume checks privacy consent, opens a session and a layer coordinator, then starts the
 * camera or asks for permission; pause and stop halt the camera and reset the coordinator. View
 * and toolbar callbacks reach the handle methods, which update shared state (lensId, session,
 * layerCoordinator, isDrawerExpanded) and push it to the view and bottom toolbar. start must run
 * before resume and before any handler that reads uiParams or lensId.
 */
package it.dralefen.sdk.internal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenActivityMode;
import it.dralefen.sdk.DralefenHeaderStyleCenter;
import it.dralefen.sdk.DralefenHeaderStyleLeft;
import it.dralefen.sdk.DralefenHeaderStyleRight;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.exception.DralefenException;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.util.Logging;
import it.dralefen.sdk.internal.widget.bottomtoolbar.DralefenBottomToolbar;
import it.dralefen.sdk.internal.widget.bottomtoolbar.DralefenBottomToolbarDelegate;
import it.dralefen.sdk.internal.widget.bottomtoolbar.DralefenBottomToolbarState;
import it.dralefen.sdk.internal.widget.bottomtoolbar.DralefenBottomToolbarViewInterface;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DralefenPresenter {
    private static final String TAG = "Dralefen.Camera";

    /**
     * Passed to requestPermission with request code 101, the only code handlePermissionResults
     * treats as a camera grant.
     */
    @VisibleForTesting
    static final String[] cameraPermissions = {
        Manifest.permission.CAMERA
    };

    private final Dralefen dralefen;
    private final DralefenViewInterface view;
    private final DralefenBottomToolbarViewInterface bottomToolbarViewInterface;
    private final DralefenLayerPresentationController layerPresentationController;
    private final DralefenCoachingTipsManager coachingTipsManager;
    private final DralefenLayerCoordinatorFactory layerCoordinatorFactory;
    private final DralefenGDPRComplianceManagerInternal gdprComplianceManager;
    private final EventReporter eventReporter;
    private final DralefenThemeImpl theme;

    /**
     * Set by start; methods that read options, such as isBatchLens and setUpLayerCoordinator,
     * throw NullPointerException if called before it.
     */
    @VisibleForTesting
    DralefenUIParams uiParams;
    /**
     * Created lazily by ensureSession and reused afterwards; it stays null until consent exists
     * and resume or handlePrivacyPolicyConsented has run.
     */
    @VisibleForTesting
    DralefenSessionInternal session;
    /**
     * When null or empty, start shows the UI-mode error and resume returns early.
     */
    @VisibleForTesting
    List<String> lensIds;
    /**
     * The selected lens. start keeps a value already set here unless the mode is UNIVERSAL, and
     * otherwise falls back to the first entry of lensIds.
     */
    @VisibleForTesting
    String lensId;

    /**
     * Limits the system permission request to one per presenter; every later call without
     * permission goes straight to denied messaging.
     */
    @VisibleForTesting
    boolean permissionRequested;

    private boolean isBatchCaptureModeEnabled;
    private boolean isTapAndHoldEnabled;

    /**
     * When true, the first permission request is also preceded by denied messaging.
     */
    private boolean launchedCameraOnce;
    private DralefenUIDelegate uiDelegate;
    private DralefenLayerCoordinatorBase layerCoordinator;
    /**
     * True while the drawer is not hidden; it is only updated when batch capture mode is off, and
     * it makes getTooltipKey return an empty key.
     */
    private boolean isDrawerExpanded;

    public DralefenPresenter(Dralefen dralefen,
                          DralefenViewInterface view,
                          DralefenBottomToolbarViewInterface bottomToolbarViewInterface,
                          DralefenLayerPresentationController layerPresentationController,
                          DralefenCoachingTipsManager coachingTipsManager,
                          DralefenLayerCoordinatorFactory layerCoordinatorFactory,
                          DralefenGDPRComplianceManagerInternal gdprComplianceManager,
                          EventReporter eventReporter,
                          DralefenThemeImpl theme
    ) {
        this.dralefen = dralefen;
        this.view = view;
        this.bottomToolbarViewInterface = bottomToolbarViewInterface;
        this.layerPresentationController = layerPresentationController;
        this.coachingTipsManager = coachingTipsManager;
        this.layerCoordinatorFactory = layerCoordinatorFactory;
        this.gdprComplianceManager = gdprComplianceManager;
        this.eventReporter = eventReporter;
        this.theme = theme;
    }

    public void setBatchCaptureModeEnabled(boolean batchCaptureModeEnabled) {
        isBatchCaptureModeEnabled = batchCaptureModeEnabled;
    }

    public void setTapAndHoldEnabled(boolean tapAndHoldEnabled) {
        isTapAndHoldEnabled = tapAndHoldEnabled;
    }

    public void setUiDelegate(DralefenUIDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
    }

    /**
     * Routes toolbar taps: the lens button opens the picker with the current lens marked, the
     * gallery button opens the photo gallery, and the history button swaps in a search history
     * coordinator. Each records an analytics event, the history one inside showSearchHistory.
     */
    private final DralefenBottomToolbarDelegate bottomToolbarDelegate = new DralefenBottomToolbarDelegate() {
        @Override
        public void onBottomToolbarEvent(DralefenBottomToolbar.DralefenBottomToolbarEvent event) {
            switch (event) {
                case SELECTED_LENS_BUTTON_CLICK:
                    view.displayLensPicker(getLensPickerModels(), lensId);
                    eventReporter.track(LensInteractionDescriptor.pickerTap());
                    break;
                case PHOTO_GALLERY_BUTTON_CLICK:
                    view.launchPhotoGallery();
                    eventReporter.track(LensInteractionDescriptor.imageUploadTap());
                    break;
                case SEARCH_HISTORY_BUTTON_CLICK:
                    showSearchHistory();
                    break;
            }
        }
    };

    public DralefenBottomToolbarDelegate getBottomToolbarDelegate() { return bottomToolbarDelegate; }

    @Nullable
    public DralefenSession getSession() {
        return session;
    }

    /**
     * A back press while in the gallery calls launchPhotoGallery again instead of leaving the
     * page.
     */
    public void handleBackPressed(boolean isCurrentlyInGallery) {

        if (isCurrentlyInGallery) {
            view.launchPhotoGallery();
        } else {
            view.closePage();
        }

    }

    public void handleDrawerStateChanged(int newState) {
        if (BottomSheetBehavior.STATE_EXPANDED == newState) {
            // the header is hidden while the drawer is fully expanded.
            view.hideHeader();
        } else {
            view.displayHeader();
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                // once the drawer is hidden, reset the layer stack and set up a fresh layer coordinator.
                view.resetLayerStack();
                setUpLayerCoordinator();
            }
        }

        // In batch capture mode the toolbar is not re-rendered and isDrawerExpanded keeps its last
        // value, so drawer changes do not alter the tooltip.
        if (!isBatchCaptureModeEnabled) {
            isDrawerExpanded = newState != BottomSheetBehavior.STATE_HIDDEN;
            renderBottomToolbar();
        }
    }

    public void handleHelpClick() {
        view.displayCoachingTips(lensId);
    }

    public void handleImageSelection(Uri uri) {

        // Show the selected image, or hide the gallery selection when no image is given.
        if (uri != null) {
            view.displayPhotoGallerySelection(uri);
        } else {
            view.hidePhotoGallerySelection();
        }
    }

    /**
     * Sets the bottom anchor margin depending on whether the current lens uses batch capture mode.
     */
    public void handleLayoutComplete() {
        // No lens: start showed the UI-mode error over the camera screen, so nothing is anchored.
        if (lensId == null) {
            return;
        }

        // For a lens whose capture mode resolves to BATCH the margin is 226.0, otherwise 0.0;
        // handleLensPickerSelection applies the same rule.
        float anchorTopMargin = isBatchLens(lensId) ?
                226.0F :
                0.0F;

        view.adjustBottomAnchor(anchorTopMargin);
    }

    public void handleLensPickerScrimClick() {
        view.hideLensPicker();
    }

    /**
     * Re-renders the toolbar and re-initializes the lens view first, then resets the layer stack
     * and replaces the coordinator (setUpLayerCoordinator calls onReset on the old one). The flag
     * passed to initLensView is true only for the dralefen.1D lens.
     */
    public void handleLensPickerSelection(String lensId) {

        // Assigned first because renderBottomToolbar, initLensView, setUpLayerCoordinator,
        // isBatchLens and showCoachingTipsIfNeeded all read the field.
        this.lensId = lensId;

        renderBottomToolbar();

        // Set Lens ID where desired.
        view.initLensView(session, lensId, "dralefen.1D".equals(this.lensId), uiParams.getOptions());

        // Close the lens picker, and open the lens.
        view.hideLensPicker();
        view.resetLayerStack();

        setUpLayerCoordinator();

        float anchorTopMargin = isBatchLens(this.lensId) ?
                226.0F :
                0.0F;
        view.adjustBottomAnchor(anchorTopMargin);

        Map<String, Object> params = new HashMap<>();
        params.put("lens_id", lensId);
        eventReporter.track(LensInteractionDescriptor.menuItemTap(), params);

        showCoachingTipsIfNeeded();
    }

    public void handleOverlayDisplayed() {
        view.hideBottomToolbar();
    }

    public void handleOverlayRemoved() {
        view.displayBottomToolbar();
    }

    public void handleLensPickerSelectionCancelled() {
        view.hideLensPicker();
    }

    /**
     * Camera access counts as granted only when the result carries request code 101 and its first
     * entry is granted. A result for another code, or an empty array from an interrupted request,
     * is handled as a denial.
     */
    public void handlePermissionResults(
            int requestCode,
            @NonNull
            int[] grantResults) {

        boolean cameraPermitted = (requestCode == 101 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED);

        // If permissions are not granted via the request dialog, display error messaging.
        if (cameraPermitted) {
            view.displayCamera();
            bottomToolbarViewInterface.setTooltipVisibility(View.VISIBLE);
        } else {
            view.displayPermissionDeniedMessaging();
            bottomToolbarViewInterface.setTooltipVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decodes the image at imageUri and starts a search with it, using the workflow mapped from
     * the current lens. Any exception, such as an unreadable URI or a session not yet created, is
     * logged and the search does not run.
     */
    public void handlePhotoGallerySelection(ContentResolver contentResolver, Uri imageUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri);
            DralefenSearchRequest request = new DralefenSearchRequest.Builder()
                    .bitmap(MediaStore.Images.Media.getBitmap(contentResolver, imageUri))
                    .searchParameters(session.getSearchParametersForInternallyCreatedSearchRequest(bitmap, null))
                    .build();

            session.startSearchTask(request, session.getConfigHelper().getWorkflowIdFromLensId(lensId), null);
        } catch (Exception e) {
            Logging.getInstance().e(TAG, "handlePhotoGallerySelection", e);
        }
    }

    public void handlePrivacyPolicyConsented() {
        try {
            DralefenPrivacyPolicy privacyPolicy = this.gdprComplianceManager.getPrivacyPolicy();
            // Consent is recorded before the prompt is removed. If DralefenNotOpenedException is
            // thrown, nothing after the failing step runs.
            this.gdprComplianceManager.setUserDidConsent(privacyPolicy);

            view.removePrivacyPolicyPrompt();

            // From here the steps match resume after its consent check: session, then a
            // coordinator if none exists, then the camera.
            ensureSession();

            if (layerCoordinator == null) {
                setUpLayerCoordinator();
            }

            startCameraIfPermitted();
        } catch (DralefenNotOpenedException ignored) {}
    }

    /**
     * The coordinator is built only when absent, so repeated resume calls keep the existing one,
     * while the camera permission check runs on every call.
     */
    public void resume() {
        // Nothing to resume without any lens IDs.
        if (lensIds == null || lensIds.isEmpty()) {
            return;
        }

        // If the user hasn't consented to the privacy policy, prompt them.
        final boolean isUserGDPRCompliant = gdprComplianceManager.isGDPRCompliant();
        // Returns before any session is created, so no session exists until consent is given.
        if (!isUserGDPRCompliant) {
            view.displayPrivacyPolicyPrompt(getPrivacyPolicy());
            return;
        }

        ensureSession();

        if (layerCoordinator == null) {
            setUpLayerCoordinator();
        }

        startCameraIfPermitted();
    }

    /**
     * Records an exit event on every pause, even if the camera never started.
     */
    public void pause() {
        view.stopCamera();
        eventReporter.track(LensInteractionDescriptor.exitTap());
    }

    public void start(Bundle extras) {
        // Read the UI parameters from the bundle.
        uiParams = DralefenUIParams.get(extras);

        // With no lens IDs, start stops below before setting factory options, picking a lens,
        // applying header styles or rendering the toolbar.
        lensIds = uiParams.getLensIdsWithFallback();

        DralefenActivityMode mode = uiParams.getMode();

        if (lensIds == null || lensIds.isEmpty()) {
            view.displayUiModeError();
            return;
        }

        // Options reach the factory before resume or any handler creates a coordinator from it.
        layerCoordinatorFactory.setOptions(uiParams.getOptions());


        // Universal mode requires the universal lens and always selects it.
        if (mode == DralefenActivityMode.UNIVERSAL) {
            // UNIVERSAL mode always overrides any earlier lensId. It fails with INVALID_LENS when
            // "dralefen.universal" is not among the lens IDs.
            if (lensIds.contains("dralefen.universal")) {
                lensId = "dralefen.universal";
            } else {
                throw new DralefenError(DralefenErrorType.INVALID_LENS);
            }
        } else if (mode == DralefenActivityMode.PICKER) {
            // Choose the initial lens from the lenses the picker can show.
            List<LensPickerViewModel> pickerItems = getLensPickerModels();

            if (pickerItems.size() <= 0) {
                throw new DralefenError(DralefenErrorType.INVALID_LENS);
            } else if (pickerItems.size() == 1 && lensId == null) { // If single lens, make that lens the selected lens.
                lensId = pickerItems.get(0).getLensId();
            } else if (pickerItems.size() > 1 && lensId == null) { // If more than one lens, use the 3D lens or the first in list.
                int prefPosition = indexOf3DLens(pickerItems);
                lensId = pickerItems.get(prefPosition).getLensId();
            }
        }

        // Default to the first lens ID when none is set.
        if (lensId == null) {
            // Only modes other than UNIVERSAL and PICKER can reach this with null, since PICKER
            // always leaves a lens set or throws.
            lensId = lensIds.get(0);
        }

        // Header sections follow the theme, not uiParams.
        applyCenterHeaderStyle();
        applyLeftHeaderStyle();
        applyRightHeaderStyle();
        renderBottomToolbar();
    }

    /**
     * Resets the coordinator but keeps the reference, so a later resume does not build a new one.
     */
    public void stop() {
        view.clearAnimationListeners();
        if (layerCoordinator != null) {
            layerCoordinator.onReset();
        }
    }

    /**
     * Returns the index of the first dralefen.3D entry, skipping null entries, or 0 when there is
     * no match, including for an empty list.
     */
    @VisibleForTesting
    int indexOf3DLens(List<LensPickerViewModel> pickerItems) {
        for (int i = 0; i < pickerItems.size(); i++) {
            LensPickerViewModel o = pickerItems.get(i);
            if (o != null && "dralefen.3D".equals(o.getLensId())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Converts the checked DralefenNotOpenedException into an unchecked DralefenError with
     * NOT_OPENED, which then propagates out of resume.
     */
    @VisibleForTesting
    DralefenPrivacyPolicy getPrivacyPolicy() {
        try {
            return gdprComplianceManager.getPrivacyPolicy();
        } catch (DralefenNotOpenedException e) {
            throw new DralefenError(DralefenErrorType.NOT_OPENED, "unable to get privacy policy", e);
        }
    }

    /**
     * Keeps lensIds order and drops any ID for which fromLensId returns null, so the result can be
     * shorter than lensIds; lensIds must be non-null.
     */
    private List<LensPickerViewModel> getLensPickerModels() {
        List<LensPickerViewModel> lensPickerModels = new ArrayList<>();
        for (String lensId : lensIds) {
            LensPickerViewModel lensPickerViewModel = LensPickerViewModel.fromLensId(theme, lensId);
            if (lensPickerViewModel != null) {
                lensPickerModels.add(lensPickerViewModel);
            }
        }
        return lensPickerModels;
    }

    /**
     * Has three outcomes. With camera permission, the lens view is set up, the camera started,
     * coaching tips checked and an activate event recorded. On the first attempt without
     * permission, permission is requested, preceded by denied messaging if the camera launched
     * before. On later attempts only denied messaging shows. The tooltip is visible only in the
     * first case.
     */
    @VisibleForTesting
    void startCameraIfPermitted() {
        if (view.hasPermission(Manifest.permission.CAMERA)) {
            // Start Camera
            view.initLensView(session, lensId, "dralefen.1D".equals(lensId), uiParams.getOptions());
            view.displayCamera();
            view.startCamera();
            bottomToolbarViewInterface.setTooltipVisibility(View.VISIBLE);

            showCoachingTipsIfNeeded();

            Map<String, Object> params = new HashMap<>();
            params.put("lens_id", lensId);
            eventReporter.track(LensInteractionDescriptor.activate(), params);

        } else if (!permissionRequested) {

            // If the camera has been launched before, display permission denied error messaging.
            if (launchedCameraOnce) {
                view.displayPermissionDeniedMessaging();
            }

            view.requestPermission(
                    cameraPermissions,
                    101);
            // Set right after the request, so every later call without permission takes the
            // denied-messaging branch instead of asking again.
            permissionRequested = true;
            bottomToolbarViewInterface.setTooltipVisibility(View.INVISIBLE);
        } else {

            view.displayPermissionDeniedMessaging();
            bottomToolbarViewInterface.setTooltipVisibility(View.INVISIBLE);

        }
    }

    /**
     * Creates the session at most once. A creation failure becomes an unchecked DralefenError with
     * INVALID_SESSION. The UI delegate, if set, is told only when a session is newly created.
     */
    @VisibleForTesting
    void ensureSession() {
        // Create a DralefenSession for the UI to use.
        if (session == null) {
            try {
                session = (DralefenSessionInternal) dralefen.createSession();
            } catch (DralefenException e) {
                throw new DralefenError(DralefenErrorType.INVALID_SESSION, "Failed to create session", e);
            }

            if (uiDelegate != null) {
                uiDelegate.didOpenSession(session);
            }
        }
    }

    private void showCoachingTipsIfNeeded() {
        if (!coachingTipsManager.hasSeenTip(lensId)) {
            view.displayCoachingTips(lensId);
        }
    }

    /**
     * Resets any current coordinator, builds one for the current lens, session and options, and
     * hands its search animation listener to the view before onStart.
     */
    @VisibleForTesting
    void setUpLayerCoordinator() {
        if (this.layerCoordinator != null) {
            this.layerCoordinator.onReset();
        }

        layerCoordinator = layerCoordinatorFactory.createCoordinator(
                layerPresentationController,
                uiDelegate,
                lensId,
                session,
                uiParams.getOptions());

        view.setSearchAnimationCompletionListener(layerCoordinator.getSearchAnimCompletionListener());
        layerCoordinator.onStart();
    }

    /**
     * Each header section follows its theme style; a style that has no case leaves that part of
     * the header untouched.
     */
    private void applyCenterHeaderStyle() {
        DralefenHeaderStyleCenter headerStyleCenter = theme.getHeaderStyleCenter();
        switch(headerStyleCenter) {
            case HIDDEN:
                view.hideTitleImageAndText();
                break;
            case TITLE:
                view.displayTitle(theme.getAppTitle());
                break;
            case IMAGE:
                view.displayTitleImage(theme.getNavStripImage());
                break;
        }
    }

    private void applyLeftHeaderStyle() {
        DralefenHeaderStyleLeft headerStyleLeft = theme.getHeaderStyleLeft();
        switch(headerStyleLeft) {
            case HIDDEN:
                view.hideBackButton();
                break;
            case BACK_BUTTON:
                view.displayBackButton(theme.getNavBackIcon());
                break;
        }
    }

    private void applyRightHeaderStyle() {
        DralefenHeaderStyleRight headerStyleRight = theme.getHeaderStyleRight();
        switch(headerStyleRight) {
            case HIDDEN:
                view.hideSettingsButton();
                break;
            case SETTINGS:
                view.displaySettingsButton(theme.getSettingsIcon());
                break;
            case HELP:
                view.displayHelpButton(theme.getHelpIcon());
                break;
        }
    }

    /**
     * Derives the toolbar state from the current lens. Switching is offered only when more than
     * one picker lens exists and the lens is not dralefen.universal; tap and hold is off for
     * dralefen.1D and dralefen.2D; batch lenses hide the thumbnail. Example: dralefen.2D with
     * three picker lenses gives switching on and tap and hold off, with the thumbnail on unless
     * its mode is BATCH.
     */
    @VisibleForTesting
    void renderBottomToolbar() {
        List<LensPickerViewModel> pickerModels = getLensPickerModels();
        boolean canSwitchLenses = !"dralefen.universal".equals(lensId) && pickerModels.size() > 1;
        boolean disableTapAndHold = "dralefen.1D".equals(lensId) || "dralefen.2D".equals(lensId);
        boolean shouldShowThumbnail = !isBatchLens(lensId);
        DralefenBottomToolbarState newState = new DralefenBottomToolbarState(
                canSwitchLenses,
                !disableTapAndHold,
                shouldShowThumbnail,
                this.theme.getLensPickerClosedStateListDrawable(lensId),
                getTooltipKey()
        );
        bottomToolbarViewInterface.renderState(newState);
    }

    /**
     * Returns an empty key while the drawer is expanded, a lens-specific key otherwise, and null
     * for unlisted lenses; dralefen.3D and dralefen.universal use the tap-and-hold key when that
     * is enabled. lensId must be non-null, since a string switch on null throws
     * NullPointerException.
     */
    @Nullable
    @VisibleForTesting
    String getTooltipKey() {
        if (isDrawerExpanded) {
            return "";
        }
        switch(lensId) {
            case "dralefen.2D":
                return "dralefen_tooltip_image_match";
            case "dralefen.3D":
                if (isTapAndHoldEnabled) {
                    return "dralefen_tooltip_tap_and_hold";
                } else {
                    return "dralefen_tooltip_visual_search";
                }
            case "dralefen.1D":
                return "dralefen_tooltip_barcode";
            case "dralefen.universal":
                if (isTapAndHoldEnabled) {
                    return "dralefen_tooltip_tap_and_hold";
                } else {
                    return "dralefen_tooltip_universal";
                }
            default:
                return null;
        }
    }

    /**
     * Resets the lens coordinator and replaces it with a search history coordinator. A lens
     * coordinator comes back once the drawer is hidden, when handleDrawerStateChanged calls
     * setUpLayerCoordinator.
     */
    private void showSearchHistory() {
        if (layerCoordinator != null) {
            layerCoordinator.onReset();
        }
        this.layerCoordinator = layerCoordinatorFactory.createSearchHistoryCoordinator(layerPresentationController, uiDelegate, session);
        view.setSearchAnimationCompletionListener(layerCoordinator.getSearchAnimCompletionListener());
        layerCoordinator.onStart();
        eventReporter.track(LensInteractionDescriptor.searchHistoryTap());
    }

    /**
     * True only when the capture mode resolved for this lens from the UI options equals BATCH;
     * start must have set uiParams.
     */
    @VisibleForTesting
    boolean isBatchLens(String lensId) {
        return DralefenOptions.LensCaptureMode.BATCH.equals(DralefenUIParams.getCaptureModeForLens(lensId, uiParams.getOptions()));
    }

    public void setCameraLaunchedOnce(boolean launchedOnce) {
        this.launchedCameraOnce = launchedOnce;
    }
}
