/*
 * Drives the bottom-sheet layers for one image search, built from the current search task's
 * request bitmap, mapped result items and tags. A session listener hands each new task to this
 * coordinator unless an auto-shown layer is already up, and onStart and onReset attach and detach
 * that listener. Layer tap events become item detail, user feedback or pop actions. The task
 * callbacks here are empty or only hide the thumbnail, so results reach the screen through the
 * protected builders and the single/multiple result handlers. Each builder adds its view model to
 * the shared viewModels collection, and in auto-show mode an uploading layer gives way to an
 * analyzing list layer that later updates rewrite in place while a countdown timer animates dots
 * on its title.
 */
package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResponseUpdate;
import it.dralefen.sdk.DralefenSearchResult;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListener;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.DralefenSessionListenerAdapter;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Abstract coordinator whose search task callbacks are all overridable; layer events arrive
 * through onLayerEvent.
 */
public abstract class DralefenSearchTaskLayerCoordinator extends DralefenLayerCoordinatorBase implements DralefenSearchTaskListener {

    /**
     * Passed as the extra argument of the uploading layer's drawer configuration; no other layer
     * here sets one.
     */
    private static final float UPLOADING_LAYER_PEEK_HEIGHT_DP = 108f;
    /**
     * Message of the error hasSingleResult throws for a missing response or a null or empty result
     * list.
     */
    private static final String ERROR_MESSAGE_SINGLE_RESULT_CHECK_INVALID = "Unable to check for single result on failed response object.";

    private final ConfigHelper configHelper;
    private final DralefenSession session;
    /**
     * Started and stopped together with the session listener in onStart and onReset.
     */
    private final DralefenUISession uiSession;
    /**
     * Handed to the fragment of both list layer builders.
     */
    protected final LabsManager labsManager;
    /**
     * Fixed at construction and read only through isAutoShowLayer, which decides both task
     * takeover and the auto-show layer paths.
     */
    private final boolean shouldAutoShowLayer;
    /**
     * Never null after construction, since a null argument becomes LIST; its string form goes to
     * both list layer builders under KEY_SEARCH_RESULTS_LIST_TYPE.
     */
    private final DralefenOptions.SearchResultsListType searchResultsListType;
    /**
     * One timer shared by all list layers; startAnimation cancels any running cycle first, so at
     * most one view model gets the dot suffix at a time.
     */
    private final EllipsisTimer ellipsisTimer;

    /**
     * Written only by setHasUploadedImage.
     */
    private boolean hasUploadedImage;
    /**
     * View tagged TapAnimationView, looked up in switchToListLayer and set back to null when its
     * fade-out ends; the null checks cover the time before lookup and after removal.
     */
    private TapAnimationView thumbnail;

    /**
     * Current task whose callbacks reach this coordinator. The session listener replaces it;
     * onReset only unregisters, so the reference stays and the builders keep reading it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    DralefenSearchTask searchTask;
    /**
     * Registered on the session in onStart and removed in onReset.
     */
    @VisibleForTesting
    protected DralefenSessionListener sessionListener = new DralefenSessionListenerAdapter() {
        @Override
        public void onSessionWillStartSearchTask(DralefenSession session, DralefenSearchTask dralefenSearchTask) {
            // Switch to the new task unless an auto-shown layer is already presented
            boolean shouldAssignToListenerOrLayer = !isAutoShowLayer() || presentationController.getTopLayer() == null;
            // Example: with auto-show on and a layer already on top the condition is false, so the
            // old task keeps this listener and the new one is ignored; with auto-show off the
            // condition is true for every task.
            if (shouldAssignToListenerOrLayer) {
                // Detaching first keeps callbacks from the old task out once the new one is
                // accepted.
                if (searchTask != null) {
                    searchTask.removeListener(DralefenSearchTaskLayerCoordinator.this);
                }

                // Accept the new task
                searchTask = dralefenSearchTask;
                searchTask.addListener(DralefenSearchTaskLayerCoordinator.this);
            }

            // Auto-show the uploading layer when no layer is presented yet
            if (isAutoShowLayer() && presentationController.getTopLayer() == null) {
                presentationController.pushLayer(buildUploadingLayer());
            }
        }
    };

    private final BitmapUtils bitmapUtils;
    private final DralefenSearchResponseHelper responseHelper;

    /**
     * Bitmap utils, config helper and response helper must be non-null, checked only by assert
     * when assertions are on. The Boolean flag is unboxed, so passing null throws here; the UI
     * session wraps the same session with the history manager.
     */
    DralefenSearchTaskLayerCoordinator(
            DralefenLayerPresentationController presentationController,
            DralefenThemeImpl theme,
            DralefenUIDelegate uiDelegate,
            EventReporter eventReporter,
            BitmapUtils bitmapUtils,
            ConfigHelper configHelper,
            DralefenSearchResponseHelper responseHelper,
            DralefenSession session,
            DralefenSearchHistoryManager historyManager,
            LabsManager labsManager,
            Boolean shouldAutoShowLayer,
            @Nullable DralefenOptions.SearchResultsListType searchResultsListType) {
        super(presentationController, theme, uiDelegate, eventReporter);
        assert bitmapUtils != null;
        assert configHelper != null;
        assert responseHelper != null;

        this.bitmapUtils = bitmapUtils;
        this.configHelper = configHelper;
        this.labsManager = labsManager;
        this.responseHelper = responseHelper;
        this.session = session;
        this.uiSession = new DralefenUISession(session, historyManager);
        this.shouldAutoShowLayer = shouldAutoShowLayer;
        this.searchResultsListType = searchResultsListType == null ? DralefenOptions.SearchResultsListType.LIST : searchResultsListType;
        this.ellipsisTimer = new EllipsisTimer();
    }

    /**
     * Null events and events without a name are dropped before tracking; every named event is
     * tracked, then matched against three names, and any other name does nothing more.
     */
    @Override
    public void onLayerEvent(DralefenLayerEvent layerEvent) {
        if (layerEvent == null) return;
        if (layerEvent.getName() == null) return;

        // Layer tap events are tracked prior to their handling
        trackLayerTapEvent(layerEvent);

        String layerEventName = layerEvent.getName();
        switch (layerEventName) {
            case "dralefen.cell.results":
                showItemDetail(layerEvent);
                break;

            // Pops only the single layer on top.
            case "dralefen.error.button.ok":
                presentationController.popLayer();
                break;

            case "dralefen.cell.user_feedback":
                showUserFeedback(layerEvent);
                break;

        }
    }

    /**
     * Session listening starts when the coordinator is started and stops again in onReset. The
     * two calls are expected to alternate.
     */
    @Override
    void onStart() {
        session.addListener(sessionListener);
        uiSession.startListening();
    }

    @Override
    void onReset() {
        session.removeListener(sessionListener);
        uiSession.stopListening();
        // Stops the dot animation so no later tick writes into a list view model after reset.
        ellipsisTimer.cancel();

        // The task reference is kept and only this listener is removed; onStart does not re-add
        // it, so task callbacks resume only when the session starts a new task.
        if (searchTask != null) {
            searchTask.removeListener(this);
        }
    }

    /**
     * The finished and update callbacks do nothing here; layers change only through the protected
     * builders and handlers.
     */
    @Override
    public void onDralefenSearchTaskFinished(DralefenSearchTask dralefenSearchTask, DralefenSearchResponse dralefenSearchResponse) {

    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask dralefenSearchTask, DralefenSearchResponseUpdate.JobCreated jobCreated) {

    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask dralefenSearchTask, DralefenSearchResponseUpdate.ImageUploaded imageUploaded) {

    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask dralefenSearchTask, DralefenSearchResponseUpdate.TagFound tagFound) {

    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask dralefenSearchTask, DralefenSearchResponseUpdate.ResultsReceived resultsReceived) {

    }

    /**
     * Only hides the thumbnail; the field keeps its value, so a fade-out already running still
     * detaches it when it ends.
     */
    @Override
    public void onDralefenSearchTaskFailed(DralefenSearchTask dralefenSearchTask, List<DralefenError> errors) {
        if (this.thumbnail != null) {
            this.thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole list state from the current task with the given title and writes it into
     * every list view model held, restarting the dots on each in turn. Because startAnimation
     * cancels first, only the last list view model in iteration order keeps animating.
     */
    protected void updateListLayerTitle(final int resId) {
        DralefenListLayerState state
                = (new DralefenListLayerState.Builder(resId, DralefenSearchTaskImpl.resolveState(searchTask)))
                .setThumbnail(getRequestBitmap())
                .setResults(responseHelper.getMappedItems(searchTask))
                .setSuggestions(getResponseTags())
                .build();

        synchronized (viewModels) {
            // Start ellipsis only if we're updating the layer
            for (DralefenBaseLayerViewModel viewModel : viewModels) {
                if (viewModel instanceof DralefenListLayerViewModel) {
                    ((DralefenListLayerViewModel) viewModel).getStateProperty().setValue(state);
                    ellipsisTimer.startAnimation((DralefenListLayerViewModel) viewModel, resId);
                }
            }
        }
    }

    /**
     * Fatal errors, as judged by hasFatalError, show the theme's system image and system texts
     * with no request bitmap; other errors show the user's request bitmap with the image-error
     * texts.
     */
    protected DralefenLayer buildErrorLayer(List<DralefenError> errors) {
        boolean isFatal = hasFatalError(errors);

        DralefenErrorLayerViewModel errorLayerViewModel = new DralefenErrorLayerViewModel();
        errorLayerViewModel.getSystemError().setValue(isFatal);
        errorLayerViewModel.getSearchErrorImage().setValue(isFatal ? null : getRequestBitmap());
        errorLayerViewModel.getSystemErrorImage().setValue(isFatal ? theme.getSystemErrorBitmap() : null);
        // The code comes from the first error only; a null list, an empty list or a null first
        // entry falls back to the UNKNOWN type's code.
        int errorCode = (errors != null && errors.size() > 0 && errors.get(0) != null)
                ? errors.get(0).getErrorCode() : DralefenErrorType.UNKNOWN.getCode();
        errorLayerViewModel.getErrorCode().setValue(errorCode);
        errorLayerViewModel.getErrorSubtitle().setValue(isFatal ? theme.getSystemErrorSubtitle() : theme.getImageErrorSubtitle());
        errorLayerViewModel.getErrorHeadline().setValue(isFatal ? theme.getSystemErrorHeadline() : theme.getImageErrorHeadline());
        viewModels.add(errorLayerViewModel);

        // The drawer may only be hidden or expanded, and it opens expanded.
        Set<Integer> drawerStates = new HashSet<>();
        drawerStates.add(BottomSheetBehavior.STATE_HIDDEN);
        drawerStates.add(BottomSheetBehavior.STATE_EXPANDED);
        DralefenDrawerConfiguration drawerConfiguration
                = new DralefenDrawerConfiguration(drawerStates, BottomSheetBehavior.STATE_EXPANDED);

        // The stub gets this coordinator, whose onLayerEvent pops the top layer on the OK button
        // event.
        DralefenLayerFragmentStub errorLayerFragment = new DralefenLayerFragmentStub_Error(errorLayerViewModel, this);
        return new DralefenLayer(errorLayerFragment, drawerConfiguration, false, true);
    }

    /**
     * Returns null, before registering any view model, when there is no task, response or result
     * list, or when the results map to zero items.
     */
    protected DralefenLayer buildListLayer() {
        if (searchTask == null) return null;
        if (searchTask.getResponse() == null) return null;
        if (searchTask.getResponse().getResults() == null) return null;
        if (responseHelper.countItems(searchTask.getResponse().getResults()) == 0) return null;

        int titleResource = R.string.dralefen_theme_string_searchResultsTitle;

        DralefenListLayerViewModel listLayerViewModel = new DralefenListLayerViewModel();
        listLayerViewModel.getStateProperty().setValue(
                (new DralefenListLayerState.Builder(titleResource, DralefenSearchTaskImpl.resolveState(searchTask)))
                        .setThumbnail(getRequestBitmap())
                        .setResults(responseHelper.getMappedItems(searchTask))
                        .setSuggestions(getResponseTags())
                        .build()
        );
        viewModels.add(listLayerViewModel);

        Set<Integer> drawerStates = new HashSet<>();
        drawerStates.add(BottomSheetBehavior.STATE_HIDDEN);
        drawerStates.add(BottomSheetBehavior.STATE_EXPANDED);
        DralefenDrawerConfiguration drawerConfiguration
                = new DralefenDrawerConfiguration(drawerStates, BottomSheetBehavior.STATE_EXPANDED);

        // The response is known non-null here, so buildLayerBundle returns a bundle and the put
        // below has a target.
        final Bundle layerArguments = buildLayerBundle();
        layerArguments.putString("KEY_SEARCH_RESULTS_LIST_TYPE", searchResultsListType.toString());
        DralefenLayerFragmentStub listLayerFragment = new DralefenLayerFragmentStub_List(
                listLayerViewModel, this, layerArguments, isAutoShowLayer()
        );
        listLayerFragment.setLabsManager(labsManager);

        // The results title is final, so any dot suffix still running is stopped before the layer
        // is returned.
        ellipsisTimer.cancel();

        return new DralefenLayer(listLayerFragment, drawerConfiguration, true, true);
    }

    /**
     * Has none of buildListLayer's guards: it shows the analyzing title with whatever the task
     * holds so far, possibly no results, and starts the dot animation on its own view model.
     */
    protected DralefenLayer buildListLayerForAutoShown() {
        int titleResource = R.string.dralefen_layer_list_analyzing;
        DralefenListLayerViewModel listLayerViewModel = new DralefenListLayerViewModel();
        listLayerViewModel.getStateProperty().setValue(
                (new DralefenListLayerState.Builder(titleResource, DralefenSearchTaskImpl.resolveState(searchTask)))
                        .setThumbnail(getRequestBitmap())
                        .setResults(responseHelper.getMappedItems(searchTask))
                        .setSuggestions(getResponseTags())
                        .build()
        );
        viewModels.add(listLayerViewModel);

        Set<Integer> drawerStates = new HashSet<>();
        drawerStates.add(BottomSheetBehavior.STATE_HIDDEN);
        drawerStates.add(BottomSheetBehavior.STATE_EXPANDED);
        DralefenDrawerConfiguration drawerConfiguration
                = new DralefenDrawerConfiguration(drawerStates, BottomSheetBehavior.STATE_EXPANDED);

        // buildLayerBundle returns a bundle only once the task has a response, and the next line
        // writes into it.
        final Bundle layerArguments = buildLayerBundle();
        layerArguments.putString("KEY_SEARCH_RESULTS_LIST_TYPE", searchResultsListType.toString());
        DralefenLayerFragmentStub listLayerFragment = new DralefenLayerFragmentStub_List(
                listLayerViewModel, this, layerArguments, isAutoShowLayer()
        );
        listLayerFragment.setLabsManager(labsManager);

        ellipsisTimer.startAnimation(listLayerViewModel, titleResource);

        return new DralefenLayer(listLayerFragment, drawerConfiguration, true, true);
    }

    /**
     * Bitmap and tags may be null while the task has no request or response yet; the drawer is
     * limited to hidden or collapsed and starts collapsed.
     */
    protected DralefenLayer buildLoadingLayer() {
        DralefenLoadingLayerViewModel loadingLayerViewModel = new DralefenLoadingLayerViewModel();
        loadingLayerViewModel.getBitmapProperty().setValue(getRequestBitmap());
        loadingLayerViewModel.getTagsProperty().setValue(getResponseTags());
        viewModels.add(loadingLayerViewModel);

        Set<Integer> drawerStates = new HashSet<>();
        drawerStates.add(BottomSheetBehavior.STATE_HIDDEN);
        drawerStates.add(BottomSheetBehavior.STATE_COLLAPSED);
        DralefenDrawerConfiguration drawerConfiguration
                = new DralefenDrawerConfiguration(drawerStates, BottomSheetBehavior.STATE_COLLAPSED);

        DralefenLayerFragmentStub loadingLayerFragment = new DralefenLayerFragmentStub_Loading(loadingLayerViewModel, this);
        return new DralefenLayer(loadingLayerFragment, drawerConfiguration, false, false);
    }

    /**
     * Resolves the index through getItemUrl; an index without an item yields a layer with a null
     * URL.
     */
    protected DralefenLayer buildWebViewLayer(int itemIndex) {
        String url = getItemUrl(itemIndex);
        return buildWebViewLayer(url);
    }

    /**
     * Adds the web view model and passes the job id bundle, which is null when the task has no
     * response.
     */
    protected DralefenLayer buildWebViewLayer(String url) {
        DralefenWebViewLayerViewModel webViewLayerViewModel = new DralefenWebViewLayerViewModel();
        webViewLayerViewModel.getUrlProperty().setValue(url);
        viewModels.add(webViewLayerViewModel);

        Set<Integer> drawerStates = new HashSet<>();
        drawerStates.add(BottomSheetBehavior.STATE_HIDDEN);
        drawerStates.add(BottomSheetBehavior.STATE_EXPANDED);
        DralefenDrawerConfiguration drawerConfiguration
                = new DralefenDrawerConfiguration(drawerStates, BottomSheetBehavior.STATE_EXPANDED);

        DralefenLayerFragmentStub webViewLayerFragment = new DralefenLayerFragmentStub_WebView(
                webViewLayerViewModel, this, buildLayerBundle());
        return new DralefenLayer(webViewLayerFragment, drawerConfiguration, true, true);
    }

    /**
     * Auto-show placeholder: hidden or collapsed drawer with the fixed peek height, flagged for
     * auto-show, and a fresh uploading view model.
     */
    DralefenLayer buildUploadingLayer() {
        DralefenUploadingLayerViewModel uploadingLayerViewModel = new DralefenUploadingLayerViewModel();
        Set<Integer> drawerStates = new HashSet<>();
        drawerStates.add(BottomSheetBehavior.STATE_HIDDEN);
        drawerStates.add(BottomSheetBehavior.STATE_COLLAPSED);
        DralefenDrawerConfiguration drawerConfiguration
                = new DralefenDrawerConfiguration(drawerStates, BottomSheetBehavior.STATE_COLLAPSED, UPLOADING_LAYER_PEEK_HEIGHT_DP);
        drawerConfiguration.setAutoShow(true);

        DralefenLayerFragmentStub uploadingLayerFragment = new DralefenLayerFragmentStub_Uploading(uploadingLayerViewModel, this);
        return new DralefenLayer(uploadingLayerFragment, drawerConfiguration, false, false);
    }

    /**
     * Returns the mapped item's link, used as the item id; null when the list is missing, the
     * index is at or past its end, or the slot is null. Example: three items and index 3 give
     * null.
     */
    protected String getId(int itemIndex) {
        List<DralefenMappedSearchResultItem> itemArray = responseHelper.getMappedItems(searchTask);
        if (itemArray != null && itemArray.size() > itemIndex) {
            DralefenMappedSearchResultItem item = itemArray.get(itemIndex);
            if (item != null) {
                return item.getLink();
            }
        }

        return null;
    }

    /**
     * Raw JSON for the index, read by the response helper from the response's results; null
     * without a task or response.
     */
    protected JSONObject getSearchResultItem(int itemIndex) {
        if (searchTask == null) return null;
        if (searchTask.getResponse() == null) return null;
        return responseHelper.getRawItem(searchTask.getResponse().getResults(), itemIndex);
    }

    /**
     * Sums items over all results, skipping null results and null item arrays, and answers true
     * only for a total of exactly one. Example: results with 1 and 0 items give true, 1 and 1 give
     * false. A null response or a null or empty result list throws instead.
     */
    protected boolean hasSingleResult(DralefenSearchResponse response) {
        if (response == null
                || response.getResults() == null
                || response.getResults().isEmpty()) {
            throw new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_SINGLE_RESULT_CHECK_INVALID);
        }

        int itemCount = 0;
        for (DralefenSearchResult result : response.getResults()) {
            if (result != null && result.getItems() != null) {
                itemCount += result.getItems().length();
            }
        }

        return itemCount == 1;
    }

    /**
     * Null without a task or response; otherwise a bundle holding only the job id under
     * KEY_JOB_ID.
     */
    private Bundle buildLayerBundle() {
        if (searchTask == null) return null;
        if (searchTask.getResponse() == null) return null;

        final Bundle layerArguments = new Bundle();
        layerArguments.putString("KEY_JOB_ID", searchTask.getResponse().getJobId());
        return layerArguments;
    }

    private Bitmap getRequestBitmap() {
        if (searchTask == null) return null;
        if (searchTask.getRequest() == null) return null;
        return searchTask.getRequest().getBitmap();
    }

    private List<String> getResponseTags() {
        if (searchTask == null) return null;
        if (searchTask.getResponse() == null) return null;
        return searchTask.getResponse().getTags();
    }

    /**
     * Returns the mapped item's category field, which the feedback overlay receives; same bounds
     * and null rules as getId.
     */
    private String getItemImageUrl(int itemIndex) {
        List<DralefenMappedSearchResultItem> itemArray = responseHelper.getMappedItems(searchTask);
        if (itemArray != null && itemArray.size() > itemIndex) {
            DralefenMappedSearchResultItem item = itemArray.get(itemIndex);
            if (item != null) {
                return item.getCategory();
            }
        }

        return null;
    }

    /**
     * Returns the mapped item's image URL field, which is what the web view layer loads for that
     * index; same bounds and null rules as getId.
     */
    private String getItemUrl(int itemIndex) {
        List<DralefenMappedSearchResultItem> itemArray = responseHelper.getMappedItems(searchTask);
        if (itemArray != null && itemArray.size() > itemIndex) {
            DralefenMappedSearchResultItem item = itemArray.get(itemIndex);
            if (item != null) {
                return item.getImageUrl();
            }
        }

        return null;
    }

    /**
     * Needs an Integer selected_item_index param, otherwise returns. The overlay gets the request
     * bitmap, the response's dataset, image and job ids, the item's link and category, and the
     * result type for that raw index; the session must be a DralefenSessionInternal for the cast
     * to succeed.
     */
    private void showUserFeedback(DralefenLayerEvent layerEvent) {
        if (layerEvent.getParams() == null) return;
        if (!(layerEvent.getParams().get("selected_item_index") instanceof Integer)) return;

        int targetIndex = (int) layerEvent.getParams().get("selected_item_index");
        DralefenUserFeedbackViewModel viewModel = new DralefenUserFeedbackViewModel(
                getRequestBitmap(),
                targetIndex,
                searchTask.getResponse().getDatasetId(),
                searchTask.getResponse().getImageId(),
                searchTask.getResponse().getJobId(),
                getId(targetIndex),
                getItemImageUrl(targetIndex),
                responseHelper.getResultTypeForRawItemIndex(searchTask.getResponse(), targetIndex),
                ((DralefenSessionInternal) session).getDralefenContext()
        );

        presentationController.displayOverlay(viewModel);
    }

    /**
     * Same index rule as showUserFeedback. Without a delegate, or when the delegate accepts the
     * default, the item's web view layer is pushed; otherwise an ejected event is tracked with the
     * job id. The item tap is tracked in both cases.
     */
    private void showItemDetail(DralefenLayerEvent layerEvent) {
        if (layerEvent.getParams() == null) return;
        if (!(layerEvent.getParams().get("selected_item_index") instanceof Integer)) return;

        int selectedItemIndex = (int) layerEvent.getParams().get("selected_item_index");
        DralefenItemDescriptor itemDescriptor = new DralefenItemDescriptor(
                getId(selectedItemIndex), getSearchResultItem(selectedItemIndex));

        if (uiDelegate == null || uiDelegate.shouldDisplayDefaultItemDetailLayerForItem(itemDescriptor)) {
            presentationController.pushLayer(buildWebViewLayer(selectedItemIndex));
        } else {
            String jobId = (searchTask.getResponse() != null) ? searchTask.getResponse().getJobId() : null;
            trackLayerEjectedEvent(jobId);
        }

        trackItemTapped(responseHelper.getMappedItems(searchTask), selectedItemIndex);
    }

    /**
     * Pairs mapped and raw items by index, so both lists must share order and the raw list must be
     * at least as long. Accepting the default either rewrites an auto-show layer already on top
     * with the final title or pushes a new list layer; refusing it pops to the root and tracks an
     * ejected event.
     */
    protected void handleMultipleResult(final DralefenSearch search) {
        List<DralefenMappedSearchResultItem> items = responseHelper.getMappedItems(search);
        if (items == null) return;

        final List<JSONObject> rawItems = responseHelper.getRawItems(search.getResponse());
        List<DralefenItemDescriptor> itemDescriptors = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String id = items.get(i).getLink();
            JSONObject jsonObject = rawItems.get(i);
            itemDescriptors.add(new DralefenItemDescriptor(id, jsonObject));
        }

        if (uiDelegate == null || uiDelegate.shouldDisplayDefaultListLayerForItems(itemDescriptors)) {
            DralefenLayer layer;
            // updateExistingListLayer changes the top fragment only when its view model is a list
            // view model.
            if (isAutoShowLayer() && presentationController.getTopLayer() != null) {
                DralefenBaseLayerFragment currentLayer = presentationController.getTopLayer();
                updateExistingListLayer(currentLayer);
            } else {
                layer = buildListLayer();
                presentationController.pushLayer(layer);
            }
        } else {
            presentationController.popToRoot();
            String jobId = (searchTask.getResponse() != null) ? searchTask.getResponse().getJobId() : null;
            trackLayerEjectedEvent(jobId);
        }
    }

    /**
     * Expects at least one mapped item and reads index 0 from both mapped and raw items; only a
     * null mapped list returns early. Accepting the default pushes the web view for item 0;
     * refusing pops to the root and tracks an ejected event.
     */
    protected void handleSingleResult(final DralefenSearch search) {
        List<DralefenMappedSearchResultItem> items = responseHelper.getMappedItems(search);
        if (items == null) return;

        String id = items.get(0).getLink();
        JSONObject jsonObject = responseHelper.getRawItem(search.getResponse(), 0);
        DralefenItemDescriptor itemDescriptor = new DralefenItemDescriptor(id, jsonObject);
        if (uiDelegate == null || uiDelegate.shouldDisplayDefaultItemDetailLayerForItem(itemDescriptor)) {
            presentationController.pushLayer(buildWebViewLayer(0));
        } else {
            presentationController.popToRoot();
            String jobId = (searchTask.getResponse() != null) ? searchTask.getResponse().getJobId() : null;
            trackLayerEjectedEvent(jobId);
        }
    }

    /**
     * Used while results stream in: sets the searching title, copies the found tags into a new
     * list on the view model and restarts the dots. A top fragment whose view model is not a list
     * one is left alone.
     */
    protected void updateExistingListLayer(final DralefenBaseLayerFragment currentLayer, final DralefenSearchResponseUpdate.TagFound tagFound) {
        if (currentLayer.viewModel instanceof DralefenListLayerViewModel) {
            DralefenListLayerState state
                    = (new DralefenListLayerState.Builder(R.string.dralefen_layer_list_searching, DralefenSearchTaskImpl.resolveState(searchTask)))
                    .setThumbnail(getRequestBitmap())
                    .setResults(responseHelper.getMappedItems(searchTask))
                    .setSuggestions(getResponseTags())
                    .build();
            ((DralefenListLayerViewModel) currentLayer.viewModel).getStateProperty().setValue(state);
            ((DralefenListLayerViewModel) currentLayer.viewModel).getTagsProperty().setValue(new ArrayList<>(tagFound.getResponse().getTags()));

            // Start ellipsis only if we're updating the layer
            ellipsisTimer.startAnimation((DralefenListLayerViewModel) currentLayer.viewModel, R.string.dralefen_layer_list_searching);
        }

    }

    /**
     * Final rewrite of an existing list layer with the results title and current items, after
     * which the dot animation stops.
     */
    protected void updateExistingListLayer(final DralefenBaseLayerFragment currentLayer) {
        if (currentLayer.viewModel instanceof DralefenListLayerViewModel) {
            DralefenListLayerState state
                    = (new DralefenListLayerState.Builder(R.string.dralefen_theme_string_searchResultsTitle, DralefenSearchTaskImpl.resolveState(searchTask)))
                    .setThumbnail(getRequestBitmap())
                    .setResults(responseHelper.getMappedItems(searchTask))
                    .setSuggestions(getResponseTags())
                    .build();
            ((DralefenListLayerViewModel) currentLayer.viewModel).getStateProperty().setValue(state);

            // Stop the ellipsis animation
            ellipsisTimer.cancel();
        }
    }

    /**
     * Sends an item tap with the item's link, position and image URL; does nothing for a null
     * list, an index at or past its end, or a null item.
     */
    @VisibleForTesting
    void trackItemTapped(List<DralefenMappedSearchResultItem> items, int selectedItemIndex) {
        if (items == null) return;
        if (selectedItemIndex >= items.size()) return;
        if (items.get(selectedItemIndex) == null) return;

        DralefenMappedSearchResultItem item = items.get(selectedItemIndex);

        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("item_id", item.getLink());
        metadata.put("item_position", selectedItemIndex);
        metadata.put("item_url", item.getImageUrl());

        String jobId = (searchTask.getResponse() != null) ? searchTask.getResponse().getJobId() : null;
        eventReporter.track(LensInteractionDescriptor.itemResultTap(), jobId, metadata);
    }

    /**
     * Only a true value triggers the switch, and each true call pushes another list layer.
     */
    protected void setHasUploadedImage(boolean hasUploadedImage) {
        this.hasUploadedImage = hasUploadedImage;
        if (this.hasUploadedImage) {
            switchToListLayer();
        }
    }

    /**
     * Marks every uploading view model complete at progress 1.0 and stops its timers, then pushes
     * the analyzing list layer. If a view tagged TapAnimationView is found under the root, it
     * scales to 2.2 after 100 ms over 250 ms, moves up after 250 ms over 250 ms, and then fades
     * out over 125 ms.
     */
    protected void switchToListLayer() {
        if (viewModels != null && viewModels.size() > 0) {
            for (DralefenBaseLayerViewModel viewModel : viewModels) {
                if (viewModel instanceof DralefenUploadingLayerViewModel) {
                    DralefenUploadingLayerViewModel uploadingLayerViewModel = (DralefenUploadingLayerViewModel) viewModel;
                    uploadingLayerViewModel.getImageUploadProgress().setValue(1.0f);

                    uploadingLayerViewModel.stopTimers();
                }
            }
        }

        presentationController.pushLayer(buildListLayerForAutoShown());

        final View containerView = presentationController.getRootView();
        if (containerView == null) return;
        this.thumbnail = containerView.findViewWithTag("TapAnimationView");
        if (this.thumbnail == null) return;

        final float DEFAULT_SEARCH_BUTTON_HEIGHT_DP = 68f;
        final float DEFAULT_SEARCH_BUTTON_MARGIN_DP = 24f;
        final double DEFAULT_SEARCH_BUTTON_OFFSET_X_PERCENTAGE = 0.05;
        final float DEFAULT_THUMBNAIL_MARGIN = 12f;
        final float SFV_OUTER_COLOR_BORDER_HEIGHT_DP = 34f;

        int[] outLocation = {0, 0};
        this.thumbnail.getLocationOnScreen(outLocation);
        Context context = containerView.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        // Target Y sums 0.05 of the container height and four dp sizes converted with the screen
        // density. Example: height 2000 px at density 2 gives 100 + 136 + 68 + 48 + 24 = 376 px,
        // so a thumbnail at Y 1000 moves up by 624 px.
        float searchButtonYCenterPosition = (float) (containerView.getHeight() * DEFAULT_SEARCH_BUTTON_OFFSET_X_PERCENTAGE
                + density * DEFAULT_SEARCH_BUTTON_HEIGHT_DP
                + density * SFV_OUTER_COLOR_BORDER_HEIGHT_DP
                + density * DEFAULT_SEARCH_BUTTON_MARGIN_DP
                + density * DEFAULT_THUMBNAIL_MARGIN);
        float relativeYDistance = this.thumbnail.getY() - searchButtonYCenterPosition;

        final float finalRelativeYDistance = relativeYDistance;
        this.thumbnail.animate().setStartDelay(100).setDuration(250).scaleY(2.2f).scaleX(2.2f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbnail.animate().setStartDelay(250).setDuration(250).translationYBy(-finalRelativeYDistance).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOutThumbnail(0, 125);
                    }
                });
            }
        });

    }

    /**
     * At the end of the fade the thumbnail is detached from its parent and the field is cleared.
     * Later calls to this method, or a failure callback, then find null and do nothing; so does
     * this listener when a later animation of the view ends, as it stays the view's animator's.
     */
    private void fadeOutThumbnail(final long startDelay, final long duration) {
        if (thumbnail == null) return;
        thumbnail.animate().setStartDelay(startDelay).setDuration(duration)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (thumbnail == null) return;

                        ((ViewGroup) thumbnail.getParent()).removeView(thumbnail);
                        thumbnail.cancel();
                        thumbnail = null;
                    }
                });
    }

    /**
     * Every auto-show decision in this class reads this method rather than the field.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    boolean isAutoShowLayer() {
        return shouldAutoShowLayer;
    }

    /**
     * Repeating dot animation for a list title: each 2000 ms run ticks every 500 ms and onFinish
     * starts a new run, so it goes on until cancel.
     */
    private final class EllipsisTimer extends CountDownTimer {

        private DralefenListLayerViewModel viewModel;
        private int titleResId;
        private StringBuilder ellipsis;
        /**
         * Dots for the next tick; startAnimation resets it to 0.
         */
        private int dotCount;

        EllipsisTimer() {
            super(2000, 500);

            ellipsis = new StringBuilder();
        }

        /**
         * Appends dotCount dots, writes the full list state from the current task with that
         * suffix, then empties the builder and counts up. Example: the ticks of one run give an
         * empty suffix, then ".", then "..", and so on.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            for (int i = 0; i < dotCount; i++) {
                ellipsis.append(".");
            }

            viewModel.getStateProperty().setValue(
                    (new DralefenListLayerState.Builder(titleResId, DralefenSearchTaskImpl.resolveState(searchTask)))
                            .setThumbnail(getRequestBitmap())
                            .setResults(responseHelper.getMappedItems(searchTask))
                            .setSuggestions(getResponseTags())
                            .setTitleSuffix(ellipsis.toString())
                            .build()
            );

            ellipsis = new StringBuilder();
            dotCount++;
        }

        @Override
        public void onFinish() {
            startAnimation(viewModel, titleResId);
        }

        /**
         * Cancelling first keeps a previous run from writing into the old view model after the
         * switch.
         */
        private void startAnimation(DralefenListLayerViewModel listViewModel, int titleResId) {
            cancel();

            dotCount = 0;
            viewModel = listViewModel;
            this.titleResId = titleResId;
            start();
        }
    }
}
