/*
 * Declares what a presenter can ask of the search screen. This covers driving the camera and photo
 * gallery, requesting and checking runtime permissions, and showing or hiding the header, title,
 * buttons, toolbar, lens picker, privacy prompt and error states. It also covers opening a lens
 * view, closing the page or resetting its layer stack, and registering listeners for search-result
 * animations.
 */
package it.dralefen.sdk.internal;

import android.net.Uri;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.DralefenSession;

import java.util.HashMap;
import java.util.List;

public interface DralefenViewInterface {

    /* SearchTask */

    void launchPhotoGallery();

    void startCamera();

    void stopCamera();

    /* Tasks */

    void requestPermission(String[] permissions, int tag);

    /**
     * Lets a caller check one permission before deciding whether to call requestPermission, whose
     * tag is passed back to identify the request.
     */
    boolean hasPermission(String permission);

    /* Setters */

    void adjustBottomAnchor(float anchor);

    void displayCoachingTips(String tip);

    /**
     * The image and button parameters here and below are boxed Integer rather than int.
     */
    void displayTitleImage(Integer titleImage);

    void displayHeader();

    void hideHeader();

    void displayTitle(String title);

    void hideTitleImageAndText();

    void displayBackButton(Integer backButton);

    void hideBackButton();

    void displayHelpButton(Integer helpButton);

    void displaySettingsButton(Integer settingsButton);

    void hideSettingsButton();

    void displayCamera();

    void displayPermissionDeniedMessaging();

    void displayPrivacyPolicyPrompt(DralefenPrivacyPolicy privacyPolicy);

    void removePrivacyPolicyPrompt();

    void displayPhotoGallerySelection(Uri imageUri);

    void hidePhotoGallerySelection();

    /**
     * The picker receives the full list of view models together with the id of the lens to show as
     * selected.
     */
    void displayLensPicker(List<LensPickerViewModel> lensPickerViewModels, String selectedLensId);

    void hideLensPicker();

    void displayBottomToolbar();

    void hideBottomToolbar();

    /**
     * Hands over the session along with the lens id, a dismiss flag and optional parameters, which
     * may be null.
     */
    void initLensView(DralefenSession session, String lensId, boolean shouldDismiss, @Nullable HashMap<String, Object> params);

    void displayUiModeError();

    void closePage();

    void resetLayerStack();

    /**
     * Provides a listener to be alerted when a search result animation has completed.
     * @param listener the listener to be called on the completion event.
     */
    void setSearchAnimationCompletionListener(@Nullable SearchAnimationCompletionListener listener);

    /**
     * Removes all animation listeners for search animations.
     */
    void clearAnimationListeners();
}
