/*
 * Hosts a camera-driven lens screen: it inflates the layout, binds the views and builds a
 * DralefenPresenter, then forwards lifecycle calls, permission and gallery results, back presses
 * and taps to that presenter. The presenter drives the UI back through ViewInterfaceImpl, which
 * switches ViewFlipper children, swaps child fragments in one shared container, runs the lens
 * picker animations and moves views when the bottom anchor changes. Injected fields are set in
 * onCreate, and the views and presenter are set in onViewCreated. Every handler that touches the
 * presenter therefore assumes onViewCreated has already run. singleCaptureMode is written by
 * initLensView and read by the drawer handler.
 */
package it.dralefen.sdk.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.R;
import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.DralefenFragmentCloseDelegate;
import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.helpers.DralefenSessionProvider;
import it.dralefen.sdk.helpers.DralefenUIDelegateProviderInterface;
import it.dralefen.sdk.internal.InitializationDescriptor;
import it.dralefen.sdk.internal.LensPickerItemView;
import it.dralefen.sdk.internal.LensPickerSelectionListener;
import it.dralefen.sdk.internal.LensPickerView;
import it.dralefen.sdk.internal.LensPickerViewModel;
import it.dralefen.sdk.internal.PrivacyPolicyEventListener;
import it.dralefen.sdk.internal.SearchAnimationCompletionListener;
import it.dralefen.sdk.internal.DralefenAnimationListener;
import it.dralefen.sdk.internal.DralefenBarcodeScrim;
import it.dralefen.sdk.internal.DralefenCoachingTipsFragment;
import it.dralefen.sdk.internal.DralefenCoachingTipsManager;
import it.dralefen.sdk.internal.DralefenContext;
import it.dralefen.sdk.internal.DralefenDialogFragment;
import it.dralefen.sdk.internal.DralefenDrawer;
import it.dralefen.sdk.internal.DralefenDrawerStateChangedListener;
import it.dralefen.sdk.internal.DralefenGDPRComplianceManagerInternal;
import it.dralefen.sdk.internal.DralefenGalleryPreview;
import it.dralefen.sdk.internal.DralefenGalleryPreviewListener;
import it.dralefen.sdk.internal.DralefenLayerCoordinatorFactory;
import it.dralefen.sdk.internal.DralefenLayerPresentationFragment;
import it.dralefen.sdk.internal.DralefenLayerPresentationStateChangedListener;
import it.dralefen.sdk.internal.DralefenLensViewInternal;
import it.dralefen.sdk.internal.DralefenPresenter;
import it.dralefen.sdk.internal.DralefenPrivacyPolicyFragment;
import it.dralefen.sdk.internal.DralefenThemeImpl;
import it.dralefen.sdk.internal.DralefenUiModeErrorFragment;
import it.dralefen.sdk.internal.DralefenViewInterface;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.internal.util.ViewMeasurementUtils;
import it.dralefen.sdk.internal.widget.bottomtoolbar.DralefenBottomToolbar;
import it.dralefen.sdk.labs.DralefenListDescriptor;

import java.util.HashMap;
import java.util.List;

/**
 * A fragment hosting the Dralefen lens view and its surrounding UI.
 */
public class DralefenFragment extends Fragment implements DralefenUIDelegate, DralefenSessionProvider {

    /**
     * MIME type for the gallery picker in launchPhotoGallery; the wildcard subtype accepts any
     * image format.
     */
    protected static final String CONTENT_TYPE_IMAGE = "image/*";
    /**
     * Tag that onBackPressed uses to find the coaching tips fragment added by displayCoachingTips.
     */
    private static final String FRAGMENT_TAG_COACHING_TIPS = "FRAGMENT_TAG_COACHING_TIPS";
    /**
     * Tag for the layer presentation child fragment; getLayerPresentationFragment looks it up by
     * this tag.
     */
    private static final String FRAGMENT_TAG_LAYER_PRESENTATION = "FRAGMENT_TAG_LAYER_PRESENTATION";
    /**
     * Lets removePrivacyPolicyPrompt find the fragment that displayPrivacyPolicyPrompt added.
     */
    private static final String FRAGMENT_TAG_PRIVACY_POLICY = "FRAGMENT_TAG_PRIVACY_POLICY";
    /**
     * Links the startActivityForResult call in launchPhotoGallery to its case in onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO_GALLERY = 101;

    /**
     * Injected fields stay null until the injector call in onCreate fills them; onViewCreated
     * passes most of them straight into the presenter.
     */
    @DralefenInject
    public DralefenGDPRComplianceManagerInternal gdprComplianceManager;
    @DralefenInject
    public EventReporter eventReporter;
    @DralefenInject
    public DralefenCoachingTipsManager coachingTipsManager;
    @DralefenInject
    public DralefenLayerCoordinatorFactory layerCoordinatorFactory;
    @DralefenInject
    public DralefenTheme theme;
    @DralefenInject
    public ViewMeasurementUtils viewMeasurementUtils;

    /**
     * Built in onViewCreated and stopped in onDestroyView; a new instance replaces it each time
     * the view is created.
     */
    @VisibleForTesting
    DralefenPresenter presenter;
    private AppCompatImageView backIcon;
    private AppCompatImageView rightHeaderBtnIcon;
    private AppCompatImageView titleImage;
    private DralefenGalleryPreview galleryImage;
    @VisibleForTesting
    DralefenBottomToolbar bottomToolbar;
    private DralefenBarcodeScrim barcodeScrim;
    private TextView titleText;
    private ViewFlipper viewFlipper;
    /**
     * Optional; while it is null, both a privacy policy cancel and closePage do nothing.
     */
    private DralefenFragmentCloseDelegate closeDelegate;
    @VisibleForTesting
    View lensPickerScrim;
    @VisibleForTesting
    LensPickerView lensPicker;
    @VisibleForTesting
    DralefenLensViewInternal lensView;
    private ViewGroup backBtn;
    private ViewGroup rightHeaderBtn;
    @VisibleForTesting
    ViewGroup header;
    /**
     * Listeners are created once per fragment instance and reused each time the view is rebuilt,
     * so they read the current field values at click time.
     */
    private final View.OnClickListener onBackClickListener = new BackClickListener();
    private final View.OnClickListener onHelpClickListener = new HelpClickListener();
    private final View.OnClickListener onLensPickerScrimClickListener = new LensPickerScrimClickListener();
    private final View.OnClickListener onSettingsClickListener = new SettingsClickListener();

    private final PrivacyPolicyEventListener privacyPolicyEventListener = new PrivacyPolicyListener();
    /**
     * Only read by resolveUiDelegate during onViewCreated, so setUIDelegate must be called before
     * the view is created to reach the presenter.
     */
    protected DralefenUIDelegate uiDelegate;
    private final DralefenCompletionHandler coachingTipsCompletionHandler = new CoachingTipsCompletionHandler();
    private final DralefenDrawerStateChangedListener drawerStateChangedListener = new DrawerStateHandler();
    private final DralefenGalleryPreviewListener galleryPreviewListener = new GalleryPreviewHandler();
    private final LensPickerSelectionHandler lensPickerSelectionListener = new LensPickerSelectionHandler();

    /**
     * Handed to the presenter as its way of commanding this fragment's UI.
     */
    @VisibleForTesting
    DralefenViewInterface viewInterface = new ViewInterfaceImpl();
    /**
     * A new animation is assigned to each of these fields whenever the picker opens or closes; the
     * fields are kept so clearAnimationListeners can detach their listeners.
     */
    @VisibleForTesting
    Animation lensPickerCloseAnimation;
    @VisibleForTesting
    Animation lensPickerOpenAnimation;
    @VisibleForTesting
    Animation scrimFadeOutAnimation;
    @VisibleForTesting
    Animation scrimFadeInAnimation;
    /**
     * Each listener is paired with one animation: the open and fade-in listeners make their view
     * visible at animation start, and the close and fade-out listeners hide it at animation end.
     */
    @VisibleForTesting
    Animation.AnimationListener lensPickerCloseListener = new LensPickerCloseListener();
    @VisibleForTesting
    Animation.AnimationListener lensPickerOpenListener = new LensPickerOpenListener();
    @VisibleForTesting
    Animation.AnimationListener scrimFadeOutListener = new ScrimHideListener();
    @VisibleForTesting
    Animation.AnimationListener scrimFadeInListener = new ScrimShowListener();

    /**
     * Set by initLensView when the lens resolves to SINGLE capture mode; while it is true, every
     * drawer open suspends detection.
     */
    boolean singleCaptureMode = false;

    /**
     * No arguments bundle is set, so presenter.start receives null from getArguments for instances
     * made here.
     */
    public static DralefenFragment newInstance() {
        return new DralefenFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come first: eventReporter is read just below, and every @DralefenInject
        // field is used again in onViewCreated.
        DralefenContext.getShared().getInjector().inject(this);

        if (savedInstanceState == null) {
            // Only report the camera launch event if we aren't creating the fragment from a bundle.
            eventReporter.track(InitializationDescriptor.dralefenCameraLaunch());
        }
    }

    /**
     * Passing false for attachToRoot leaves attaching the view to the fragment framework, which
     * adds the returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view field is bound here before anything below reads it; presenter calls routed
        // through viewInterface rely on these references.
        backIcon = view.findViewById(R.id.dralefen_imageView_back);
        rightHeaderBtnIcon = view.findViewById(R.id.dralefen_imageView_rightHeaderBtn);
        titleImage = view.findViewById(R.id.dralefen_imageView_title);
        galleryImage = view.findViewById(R.id.dralefen_gallerySelection);
        barcodeScrim = view.findViewById(R.id.dralefen_barcodeScrim);
        bottomToolbar = view.findViewById(R.id.dralefen_bottomToolbar);
        lensView = view.findViewById(R.id.dralefen_dralefenLensView);
        lensPicker = view.findViewById(R.id.dralefen_lensPickerView);
        titleText = view.findViewById(R.id.dralefen_textView_title);
        lensPickerScrim = view.findViewById(R.id.dralefen_view_lensPickerScrim);
        viewFlipper = view.findViewById(R.id.dralefen_viewFlipper);
        backBtn = view.findViewById(R.id.dralefen_viewGroup_back);
        header = view.findViewById(R.id.dralefen_viewGroup_header);
        rightHeaderBtn = view.findViewById(R.id.dralefen_viewGroup_rightHeaderBtn);

        // A fresh layer presentation fragment is made on each view creation, and its listeners are
        // attached before the commit so no state change goes unreported.
        DralefenLayerPresentationFragment layerPresentationFragment = new DralefenLayerPresentationFragment();
        layerPresentationFragment.setDrawerStateChangedListener(drawerStateChangedListener);
        layerPresentationFragment.addListener(layerPresentationStateChangedListener);
        // The commit runs asynchronously. The presenter gets the instance directly, but
        // getLayerPresentationFragment can return null until the transaction has executed.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.dralefen_viewGroup_layerPresentationControllerContainer, layerPresentationFragment,
                        FRAGMENT_TAG_LAYER_PRESENTATION)
                .commit();

        // The presenter is built only after the views are bound, because it takes bottomToolbar's
        // view interface. The injected theme must be a DralefenThemeImpl, or this cast throws
        // ClassCastException.
        presenter = new DralefenPresenter(Dralefen.getInstance(getContext()), viewInterface, bottomToolbar.getViewInterface(),
                layerPresentationFragment, coachingTipsManager, layerCoordinatorFactory, gdprComplianceManager,
                eventReporter, (DralefenThemeImpl) theme);

        // Two flags are read from the default shared preferences; a missing key yields false.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        presenter.setTapAndHoldEnabled(sharedPreferences.getBoolean("DralefenLabsTapAndHoldEnabled", false));
        presenter.setUiDelegate(resolveUiDelegate());
        // The flag is read before the write below sets it, so the presenter sees false only on the
        // first launch. For example, the first launch reads false and stores true, and every later
        // launch reads true.
        presenter.setCameraLaunchedOnce(sharedPreferences.getBoolean("DralefenCameraLaunchedOnce", false));
        // Arguments may be null, for example when the fragment is created by newInstance.
        presenter.start(getArguments());

        // Remember that the camera has been launched at least once.
        sharedPreferences.edit().putBoolean("DralefenCameraLaunchedOnce", true).apply();

        // The scrim click and the toolbar delegate are connected only after start, and both route
        // into the presenter built above.
        lensPickerScrim.setOnClickListener(onLensPickerScrimClickListener);
        bottomToolbar.setDelegate(presenter.getBottomToolbarDelegate());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter resumes first; the layout callback below then reports once the view has
        // been measured.
        presenter.resume();

        // getView is non-null between onViewCreated and onDestroyView, which covers onResume. The
        // listener removes itself on the first layout pass, so handleLayoutComplete runs once per
        // resume instead of on every later layout.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                presenter.handleLayoutComplete();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with presenter.start in onViewCreated; the next onViewCreated builds and starts a
        // new presenter.
        presenter.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is passed to the presenter only indirectly: a null Intent, as on a cancelled
        // chooser, becomes a null Uri. Any other request code goes to the base class.
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_GALLERY:
                presenter.handleImageSelection(data != null ? data.getData() : null);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every request code is forwarded; the presenter issues its own codes through
        // requestPermission in ViewInterfaceImpl.
        presenter.handlePermissionResults(requestCode, grantResults);
    }

    /**
     * Not a framework override, so the host must call it. The back press goes to the layer
     * presentation first, then to coaching tips, then to the presenter, and the first one to
     * return true consumes it.
     */
    public void onBackPressed() {
        DralefenLayerPresentationFragment layerPresentationFragment = getLayerPresentationFragment();
        if (layerPresentationFragment != null && layerPresentationFragment.onBackPressed()) {
            return;
        }

        final Fragment coachingTips = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_COACHING_TIPS);
        // Only displayCoachingTips adds a fragment under this tag, and it is always a
        // DralefenCoachingTipsFragment, which makes this cast hold.
        if (coachingTips != null && ((DralefenCoachingTipsFragment) coachingTips).onBackPressed()) {
            return;
        }

        // The presenter is told whether a gallery selection is on screen so it can treat back
        // differently in that state.
        presenter.handleBackPressed(galleryImage.getVisibility() == View.VISIBLE);
    }

    @Override
    @Nullable
    public final DralefenSession getSession() {
        // Works only after onViewCreated, since the presenter is created there.
        return presenter.getSession();
    }

    public void setUIDelegate(@Nullable DralefenUIDelegate uiDelegate) {
        // Takes effect only if called before onViewCreated, where resolveUiDelegate reads it.
        this.uiDelegate = uiDelegate;
    }

    public void setDralefenFragmentCloseDelegate(@Nullable DralefenFragmentCloseDelegate listener) {
        this.closeDelegate = listener;
    }

    /*
     * DralefenUIDelegate Implementation
     */

    @Override
    public boolean shouldDisplayDefaultListLayerForItems(List<DralefenItemDescriptor> itemDescriptors) {
        // This fragment's own delegate answers always allow the default layers; subclasses can
        // override these to change that.
        return true;
    }

    @Override
    public boolean shouldDisplayDefaultItemDetailLayerForItem(DralefenItemDescriptor itemDescriptor) {
        return true;
    }

    /**
     * Empty hooks; subclasses may override them to react to session and list events.
     */
    @Override
    public void didOpenSession(DralefenSession session) {

    }

    @Override
    public void didCreateList(DralefenListDescriptor listDescriptor) {

    }

    @VisibleForTesting
    Animation createAnimation(Animation.AnimationListener listener, int animId) {
        // Loads a new Animation on every call, so no animation object or listener is shared
        // between openings of the picker.
        Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
        animation.setAnimationListener(listener);

        return animation;
    }

    @Nullable
    private DralefenLayerPresentationFragment getLayerPresentationFragment() {
        // The cast requires that any fragment under this tag is a
        // DralefenLayerPresentationFragment; onViewCreated adds only that type under it.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LAYER_PRESENTATION);
        return fragment != null ? (DralefenLayerPresentationFragment) fragment : null;
    }

    /**
     * Resolution order: the delegate set through setUIDelegate, then a provider host activity,
     * then a subclass that implements the provider, otherwise null. For example, with no setter
     * call and an activity that implements the provider, the activity's delegate is used.
     */
    private DralefenUIDelegate resolveUiDelegate() {
        if (uiDelegate != null) {
            return uiDelegate;
        }

        if (getActivity() instanceof DralefenUIDelegateProviderInterface) {
            return ((DralefenUIDelegateProviderInterface) getActivity()).provideDelegate();
        }

        if (this instanceof DralefenUIDelegateProviderInterface) {
            return ((DralefenUIDelegateProviderInterface) this).provideDelegate();
        }

        return null;
    }

    @VisibleForTesting
    void showChildView(Integer resId) {
        // A null id or an unbound flipper leaves the display unchanged.
        if (resId == null || viewFlipper == null) {
            return;
        }

        // Linear scan comparing child ids; if no child has the id, the current child stays
        // displayed.
        for (int i = 0; i < viewFlipper.getChildCount(); i++) {
            View view = viewFlipper.getChildAt(i);
            if (view != null && view.getId() == resId) {
                viewFlipper.setDisplayedChild(i);

                break;
            }
        }
    }

    /**
     * Changes only alpha over 125 ms; visibility and layout stay the same, so a faded view still
     * occupies its space.
     */
    private void fadeOut(@Nullable View view) {
        if (view != null) {
            view.animate().alpha(0f).setDuration(125).start();
        }
    }

    private void fadeIn(@Nullable View view) {
        if (view != null) {
            view.animate().alpha(1f).setDuration(125).start();
        }
    }

    /**
     * Runs only the presenter step of onBackPressed and skips the checks on the layer presentation
     * and coaching tips children.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            presenter.handleBackPressed(galleryImage.getVisibility() == View.VISIBLE);
        }
    }

    private class HelpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            presenter.handleHelpClick();
        }
    }

    private class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }
    }

    private class LensPickerScrimClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.handleLensPickerScrimClick();
        }
    }

    /**
     * Consent is forwarded to the presenter, while cancel closes the whole fragment through
     * closeDelegate when one is set.
     */
    private class PrivacyPolicyListener implements PrivacyPolicyEventListener {
        @Override
        public void onPrivacyPolicyConsented() {
            presenter.handlePrivacyPolicyConsented();
        }

        @Override
        public void onPrivacyPolicyCancelled() {
            if (closeDelegate != null) {
                closeDelegate.closeDralefenFragment();
            }
        }
    }

    /**
     * Reverses displayCoachingTips: pops the back stack entry it added, resumes the detection it
     * suspended, and fades back the three views it faded out.
     */
    private class CoachingTipsCompletionHandler implements DralefenCompletionHandler {
        @Override
        public void onCompletion(@Nullable DralefenError error) {
            getChildFragmentManager().popBackStack();
            lensView.resumeDetection();
            fadeIn(bottomToolbar);
            fadeIn(header);
            fadeIn(getLayerPresentationFragment() != null ? getLayerPresentationFragment().getView() : null);
        }
    }

    /**
     * Overlay add and remove events from the layer presentation are passed straight to the
     * presenter.
     */
    private final DralefenLayerPresentationStateChangedListener layerPresentationStateChangedListener = new DralefenLayerPresentationStateChangedListener() {
        @Override
        public void onOverlayAdded() {
            presenter.handleOverlayDisplayed();
        }

        @Override
        public void onOverlayRemoved() {
            presenter.handleOverlayRemoved();
        }
    };

    private class DrawerStateHandler implements DralefenDrawerStateChangedListener {
        @Override
        public void onDrawerOpened(DralefenDrawer drawer, int expandedHeight) {
            // Detection is suspended for an expandedHeight of 3, or for any drawer open while in
            // single capture mode; the presenter is informed in every case.
            if (expandedHeight == 3 || singleCaptureMode) {
                lensView.suspendDetection();
            }

            presenter.handleDrawerStateChanged(expandedHeight);
        }

        @Override
        public void onDrawerClosed(DralefenDrawer drawer) {
            // Detection resumes on every close, whether or not the open had suspended it.
            lensView.resumeDetection();

            // State 5 is reported to the presenter when the drawer closes.
            presenter.handleDrawerStateChanged(5);
        }
    }

    private class GalleryPreviewHandler implements DralefenGalleryPreviewListener {
        @Override
        public void onGalleryPreviewTap(DralefenGalleryPreview sender, Uri uri) {
            // The content resolver is fetched from the current context at tap time and passed
            // along with the tapped Uri.
            presenter.handlePhotoGallerySelection(getContext().getContentResolver(), uri);
        }
    }

    private class LensPickerSelectionHandler implements LensPickerSelectionListener {
        @Override
        public void onLensSelected(LensPickerItemView lensPickerItemView, String lensId) {
            // lensPickerItemView is not used; only the lens id reaches the presenter.
            presenter.handleLensPickerSelection(lensId);
        }

        @Override
        public void onLensSelectionCancelled() {
            presenter.handleLensPickerSelectionCancelled();
        }
    }

    private class LensPickerOpenListener extends DralefenAnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // The selection listener is attached when the open animation starts and removed when
            // the close animation ends, so selections reach the presenter only while the picker is
            // shown.
            if (lensPicker != null) {
                lensPicker.setVisibility(View.VISIBLE);
                lensPicker.setLensPickerSelectionListener(lensPickerSelectionListener);
            }
        }
    }

    private class LensPickerCloseListener extends DralefenAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (lensPicker != null) {
                lensPicker.setVisibility(View.INVISIBLE);
                lensPicker.setLensPickerSelectionListener(null);
            }
        }
    }

    private class ScrimHideListener extends DralefenAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE is set at the end of the fade-out so the scrim stays visible while it fades,
            // and the fade-in listener makes it visible at the start for the same reason.
            if (lensPickerScrim != null) {
                lensPickerScrim.setVisibility(View.GONE);
            }
        }
    }

    private class ScrimShowListener extends DralefenAnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            if (lensPickerScrim != null) {
                lensPickerScrim.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The presenter's window into the fragment. Each method maps one presenter command onto views
     * or child fragments, and every method uses the fields bound in onViewCreated.
     */
    @VisibleForTesting
    class ViewInterfaceImpl implements DralefenViewInterface {
        @Override
        public void displayCamera() {
            // The camera screen and the permission-denied screen are two children of one
            // ViewFlipper, so showing one hides the other.
            showChildView(R.id.dralefen_viewGroup_camera);
        }

        @Override
        public void displayPermissionDeniedMessaging() {
            showChildView(R.id.dralefen_viewgroup_camera_permission_denied);
        }

        @Override
        public void displayUiModeError() {
            // The UI mode error, the privacy policy and the coaching tips fragments all use
            // fragmentContainer, so each replace removes whichever fragment was there before. This
            // one has no tag and cannot be looked up later.
            DralefenUiModeErrorFragment uiModeErrorFragment = DralefenUiModeErrorFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.dralefen_viewGroup_fragmentContainer, uiModeErrorFragment)
                    .commit();
        }

        @Override
        public void displayPrivacyPolicyPrompt(DralefenPrivacyPolicy privacyPolicy) {
            DralefenPrivacyPolicyFragment fragment = DralefenPrivacyPolicyFragment.newInstance(privacyPolicy);
            fragment.setPrivacyPolicyEventListener(privacyPolicyEventListener);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.dralefen_viewGroup_fragmentContainer, fragment, FRAGMENT_TAG_PRIVACY_POLICY)
                    .commit();
        }

        @Override
        public void removePrivacyPolicyPrompt() {
            // Does nothing if no fragment is found under the tag, for example when the prompt was
            // never shown or was already replaced.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PRIVACY_POLICY);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        }

        @Override
        public void initLensView(DralefenSession session, String lensId, boolean showBarcodeScrim, @Nullable HashMap<String, Object> customizableParams) {
            // The capture mode is worked out from the same lens id and parameters that initialise
            // the lens view.
            lensView.init(session, lensId, customizableParams);
            barcodeScrim.setVisibility(showBarcodeScrim ? View.VISIBLE : View.GONE);

            // equals is called on the constant, so a null capture mode yields false. For example,
            // SINGLE gives singleCaptureMode true and batch capture disabled, and any other value
            // gives the reverse.
            singleCaptureMode = DralefenOptions.LensCaptureMode.SINGLE.equals(
                    DralefenUIParams.getCaptureModeForLens(lensId, customizableParams));

            presenter.setBatchCaptureModeEnabled(!singleCaptureMode);
        }

        @Override
        public void setSearchAnimationCompletionListener(@Nullable SearchAnimationCompletionListener listener) {
            lensView.updateSearchAnimCompletionListener(listener);
        }

        @Override
        public void clearAnimationListeners() {
            // Only the listeners of the most recently created animations are detached; fields that
            // were never assigned are skipped, and any running animation keeps playing.
            if (lensPickerCloseAnimation != null) {
                lensPickerCloseAnimation.setAnimationListener(null);
            }

            if (lensPickerOpenAnimation != null) {
                lensPickerOpenAnimation.setAnimationListener(null);
            }

            if (scrimFadeOutAnimation != null) {
                scrimFadeOutAnimation.setAnimationListener(null);
            }

            if (scrimFadeInAnimation != null) {
                scrimFadeInAnimation.setAnimationListener(null);
            }
        }

        @Override
        public void hideLensPicker() {
            // New animations replace the ones in these fields, so clearAnimationListeners always
            // acts on the latest pair.
            scrimFadeOutAnimation = createAnimation(scrimFadeOutListener, R.anim.dralefen_anim_lens_picker_scrim_fade_out);
            lensPickerCloseAnimation = createAnimation(lensPickerCloseListener, R.anim.dralefen_anim_lens_picker_close);

            lensPickerScrim.startAnimation(scrimFadeOutAnimation);
            lensPicker.startAnimation(lensPickerCloseAnimation);

            fadeIn(bottomToolbar);
            fadeIn(header);
        }

        @Override
        public void displayLensPicker(List<LensPickerViewModel> lensesList, String lensId) {
            // The picker is populated before its open animation starts, so it appears already
            // filled.
            lensPicker.populateLensPicker(lensesList, lensId);

            scrimFadeInAnimation = createAnimation(scrimFadeInListener, R.anim.dralefen_anim_lens_picker_scrim_fade_in);
            lensPickerOpenAnimation = createAnimation(lensPickerOpenListener, R.anim.dralefen_anim_lens_picker_open);
            lensPickerScrim.startAnimation(scrimFadeInAnimation);
            lensPicker.startAnimation(lensPickerOpenAnimation);

            fadeOut(bottomToolbar);
            fadeOut(header);
        }

        @Override
        public void displayTitle(@Nullable String text) {
            // The text and the image share the title area: showing one hides the other.
            titleText.setText(text != null ? text : null);

            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }

        @Override
        public void displayTitleImage(@Nullable Integer resId) {
            // A null id becomes 0, which makes setImageResource leave the image empty.
            titleImage.setImageResource(resId != null ? resId : 0);

            titleImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }

        @Override
        public void hideTitleImageAndText() {
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }

        @Override
        public void startCamera() {
            lensView.getCameraControls().start();
        }

        @Override
        public void stopCamera() {
            lensView.getCameraControls().stop();
        }

        @Override
        public void hideBottomToolbar() {
            bottomToolbar.setVisibility(View.GONE);
        }

        @Override
        public void displayBottomToolbar() {
            bottomToolbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void displayCoachingTips(String tip) {
            lensView.suspendDetection();

            DralefenDialogFragment coachingTips = DralefenCoachingTipsFragment.newInstance(tip);
            coachingTips.setCompletionHandler(coachingTipsCompletionHandler);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.dralefen_viewGroup_fragmentContainer, coachingTips, FRAGMENT_TAG_COACHING_TIPS)
                    .addToBackStack(null)
                    .commit();

            fadeOut(bottomToolbar);
            fadeOut(header);
            fadeOut(getLayerPresentationFragment() != null ? getLayerPresentationFragment().getView() : null);
        }

        @Override
        public void hideBackButton() {
            // INVISIBLE keeps the button's space in the header, unlike GONE, and the click
            // listener is removed with it.
            backBtn.setVisibility(View.INVISIBLE);
            backBtn.setOnClickListener(null);
        }

        @Override
        public void hideSettingsButton() {
            rightHeaderBtn.setVisibility(View.INVISIBLE);
            rightHeaderBtn.setOnClickListener(null);
        }

        @Override
        public void displayBackButton(Integer resId) {
            backIcon.setImageResource(resId != null ? resId : 0);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(onBackClickListener);
        }

        @Override
        public void displaySettingsButton(Integer resId) {
            // Settings and help share rightHeaderBtn, so whichever display call runs last decides
            // the icon and the click listener.
            rightHeaderBtnIcon.setImageResource(resId != null ? resId : 0);
            rightHeaderBtn.setVisibility(View.VISIBLE);
            rightHeaderBtn.setOnClickListener(onSettingsClickListener);
        }

        @Override
        public void displayPhotoGallerySelection(Uri uri) {
            // The view is made visible before the preview is filled; the tap listener passed here
            // leads to GalleryPreviewHandler.
            galleryImage.setVisibility(View.VISIBLE);
            galleryImage.displayGallerySelection(galleryPreviewListener, uri);
        }

        @Override
        public void hidePhotoGallerySelection() {
            galleryImage.setVisibility(View.GONE);
        }

        @Override
        public void displayHeader() {
            fadeIn(header);
        }

        @Override
        public void hideHeader() {
            header.animate().alpha(0f);
        }

        @Override
        public void closePage() {
            if (closeDelegate != null) {
                closeDelegate.closeDralefenFragment();
            }
        }

        @Override
        public boolean hasPermission(String permission) {
            // Checks against the fragment's current context, so it requires the fragment to be
            // attached.
            return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public void requestPermission(String[] permissions, int requestCode) {
            // Requested through the fragment, not the activity, so the result comes back to this
            // fragment's onRequestPermissionsResult.
            DralefenFragment.this.requestPermissions(permissions, requestCode);
        }

        @Override
        public void launchPhotoGallery() {
            // ACTION_GET_CONTENT with an image type, wrapped in a chooser, lets any app that
            // offers images answer; the result arrives in onActivityResult under code 101.
            Intent intent = new Intent();
            intent.setType(CONTENT_TYPE_IMAGE);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.dralefen_photoGalleryChooser_title)),
                    REQUEST_CODE_PHOTO_GALLERY);
        }

        @Override
        public void resetLayerStack() {
            // Does nothing if the layer presentation transaction has not yet executed.
            DralefenLayerPresentationFragment layerPresentationFragment = getLayerPresentationFragment();
            if (layerPresentationFragment != null) {
                layerPresentationFragment.resetLayerStack();
            }
        }

        @Override
        public void displayHelpButton(Integer resId) {
            rightHeaderBtnIcon.setImageResource(resId != null ? resId : 0);
            rightHeaderBtn.setVisibility(View.VISIBLE);
            rightHeaderBtn.setOnClickListener(onHelpClickListener);
        }

        @Override
        public void adjustBottomAnchor(float offsetDp) {
            // Converts dp to pixels. For example, 16 dp at density 2 is 32 px; with a view bottom
            // of 1920 and a toolbar of 200 px including margins, the toolbar moves to y 1688.
            final float offset = offsetDp * getResources().getDisplayMetrics().density;

            bottomToolbar.animate().y(getView().getBottom() - offset - viewMeasurementUtils.getHeightWithMargins(bottomToolbar)).start();
            lensPicker.animate().y(getView().getBottom() - offset - viewMeasurementUtils.getHeightWithMargins(lensPicker)).start();
            // getTop gives the toolbar's layout position, which animate().y does not change
            // because that animation alters translation only.
            barcodeScrim.adjustViewportPlacement(bottomToolbar.getTop() - offset, header.getBottom());

            View breathingImageView = lensView.findViewById(R.id.dralefenLensView_imageView_breathing);
            // Centres the breathing image in the preview height left above the offset. For
            // example, a height of 1600, an offset of 32 and an image of 100 give (1600 − 32 −
            // 100) / 2 = 734.
            float lensPreviewCenterY = (lensView.getHeight() - offset  - viewMeasurementUtils.getHeightWithMargins(breathingImageView)) / 2;
            breathingImageView.setY(lensPreviewCenterY);

            View permissionDeniedMessaging = viewFlipper.findViewById(R.id.dralefen_viewgroup_camera_permission_denied);
            View permissionContent = permissionDeniedMessaging.findViewById(R.id.dralefen_camera_permission_content);
            // The int cast drops the fraction, so 32.6 px of offset becomes 32 px of bottom
            // padding.
            permissionContent.setPadding(0, 0, 0, (int) offset);
        }
    }
}
