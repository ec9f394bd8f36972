/*
 * Coordinates the search history screen and the layers opened from it. On start it registers a
 * receiver for three history-change actions, pushes a history layer in a loading state, and runs a
 * background loader. The loader merges stored records with the session's search tasks, sorts them
 * newest first, inserts day headers and hands the models back to the history view models. Layer
 * events are dispatched by name. Opening a record stores it in selectedRecord and pushes an error
 * layer, a result list or a detail web view, depending on its errors, its item count and the UI
 * delegate. The error, list, feedback and detail paths all read selectedRecord, so a record must
 * be opened first; onReset closes the history manager and unregisters the receiver.
 */
package it.dralefen.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DralefenSearchHistoryLayerCoordinator
    extends DralefenLayerCoordinatorBase
    implements SearchHistoryLoadingListener {

    /**
     * Used only to register and unregister the history-change receiver.
     */
    private final Context context;
    private final DralefenSearchHistoryManager searchHistoryManager;
    private final DralefenSession session;
    private final BitmapUtils bitmapUtils;
    private final DralefenSearchResponseHelper responseHelper;
    private final LabsManager labsManager;

    /**
     * Never null after construction, because a null argument is replaced with LIST.
     */
    private final DralefenOptions.SearchResultsListType searchResultsListType;
    /**
     * The coordinator holds at most one loader; every path that starts a new one cancels and
     * clears the old one first.
     */
    private SearchHistoryLoader searchHistoryLoader;
    /**
     * Set by onSearchSelected and kept across later events; the error, list, feedback and detail
     * code all read the record chosen most recently.
     */
    private DralefenSearch selectedRecord;

    /**
     * Any of the three actions registered in onStart causes a full reload, so a delete, clear or
     * new search is reflected by rebuilding the whole history list.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A cancelled AsyncTask does not run onPostExecute, so an older, slower load cannot
            // overwrite the newer result.
            cancelLoader();

            searchHistoryLoader = new SearchHistoryLoader(
                    searchHistoryManager,
                    session,
                    responseHelper.getConfigHelper(),
                    DralefenSearchHistoryLayerCoordinator.this
            );

            // The thread pool executor lets this load run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            searchHistoryLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    };

    /**
     * Null events and unnamed events are dropped before tracking; every named event is tracked as
     * a tap, even when no case below matches it.
     */
    @Override
    public void onLayerEvent(DralefenLayerEvent layerEvent) {

        if(layerEvent == null) {
            return;
        }

        if(layerEvent.getName() == null) {
            return;
        }

        trackLayerTapEvent(layerEvent);

        switch(layerEvent.getName()) {

            // Dismisses the error layer pushed by onSearchSelected.
            case "dralefen.error.button.ok":
                presentationController.popLayer();
                break;
            case "dralefen.cell.history":
                onSearchSelected(layerEvent);
                break;
            case "dralefen.cell.delete_item":
                onDeleteItem(layerEvent);
                break;
            case "dralefen.history.clear":
                clearHistory();
                break;
            case "dralefen.cell.user_feedback":
                onUserFeedback(layerEvent);
                break;
            case "dralefen.cell.results":
                onResultSelected(layerEvent);
                break;
            default:
        }
    }

    // -------------------------------------------------------------------------------------------
    // interface: SearchHistoryLoadingListener
    // -------------------------------------------------------------------------------------------
    @Override
    public void onSearchHistoryItemsLoaded(List<DralefenSearchHistoryModel_Base> items) {
        // Iterates while holding the lock on the same list that the layer builders append to. Only
        // history view models are updated: a null or empty list gives view state 1, and the list,
        // possibly null, is still stored as the items.
        synchronized (viewModels) {
            for (DralefenBaseLayerViewModel viewModel : viewModels) {
                if (viewModel instanceof DralefenSearchHistoryLayerViewModel) {
                    // view state 0 when there are items, 1 when there are none
                    ((DralefenSearchHistoryLayerViewModel)viewModel).getViewState().setValue((items == null || items.isEmpty()) ? 1 : 0);
                    ((DralefenSearchHistoryLayerViewModel)viewModel).getItems().setValue(items);
                }
            }
        }
    }


    // -------------------------------------------------------------------------------------------
    // overrides: DralefenLayerCoordinatorBase
    // -------------------------------------------------------------------------------------------
    @Override
    void onStart() {
        // Stops any loader left from an earlier start so that two loads cannot both deliver
        // results.
        cancelLoader();
        IntentFilter filter = new IntentFilter();
        filter.addAction("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ITEM_ADDED");
        filter.addAction("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ITEM_REMOVED");
        filter.addAction("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ALL_ITEMS_REMOVED");
        // The receiver is registered before the first load starts, so a change made during that
        // load triggers another reload.
        context.registerReceiver(updateReceiver, filter);

        // The history layer is pushed first so that its view model is already in viewModels,
        // showing view state 2, when the loader delivers.
        presentationController.pushLayer(createSearchHistoryLayer());

        searchHistoryLoader = new SearchHistoryLoader(
            searchHistoryManager,
            session,
            responseHelper.getConfigHelper(),
            this
        );
        searchHistoryLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    void onReset() {
        // Pairs with onStart: the manager is closed and the receiver registered there is removed.
        searchHistoryManager.close();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onReset runs twice or without onStart; that case is only
        // logged.
        try {
            context.unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            Logging.getInstance().e("Dralefen",
                    "error un-registering receiver for database updates", e);
        }
    }

    /**
     * The detail URL is set on the view model before the layer exists, and the view model is kept
     * in viewModels. The drawer set and drawer argument are the same in all four layer builders
     * here.
     */
    private DralefenLayer createWebViewLayer(String detailLink) {

        DralefenWebViewLayerViewModel viewModel = new DralefenWebViewLayerViewModel();
        viewModel.getUrlProperty().setValue(detailLink);
        viewModels.add(viewModel);

        Set<Integer> drawerKeys = new HashSet<>();
        drawerKeys.add(5);
        drawerKeys.add(3);
        DralefenDrawerConfiguration drawerConfig = new DralefenDrawerConfiguration(
                drawerKeys, 3);

        DralefenLayerFragmentStub_WebView fragmentStub = new DralefenLayerFragmentStub_WebView(viewModel, this);
        return new DralefenLayer(fragmentStub, drawerConfig, true, true);
    }

    /**
     * Called after a record with a non-empty error list has been selected. The first error's code
     * decides the variant: a retryable code shows the theme's system texts and bitmap, and any
     * other code shows the image texts and the searched image.
     */
    private DralefenLayer createErrorLayer() {

        boolean systemError = isRetryableError();

        final DralefenErrorLayerViewModel viewModel = new DralefenErrorLayerViewModel();
        viewModel.getSystemError().setValue(systemError);
        viewModel.getErrorCode().setValue(getSelectedErrorCode());
        viewModel.getErrorSubtitle().setValue(systemError ? theme.getSystemErrorSubtitle() : theme.getImageErrorSubtitle());
        viewModel.getErrorHeadline().setValue(systemError ? theme.getSystemErrorHeadline() : theme.getImageErrorHeadline());

        if(systemError) {
            viewModel.getSearchErrorImage().setValue(null);
            viewModel.getSystemErrorImage().setValue(theme.getSystemErrorBitmap());
        } else {
            // A completed request loads its bitmap asynchronously, so the layer can appear before
            // the callback fills in the searched image. Other requests provide their bitmap
            // directly.
            if(selectedRecord.getRequest() instanceof DralefenCompletedSearchRequest) {
                ((DralefenCompletedSearchRequest)selectedRecord.getRequest()).loadBitmapAsync(new DralefenImageCallback() {
                    @Override
                    public void onImageLoaded(@Nullable Bitmap bitmap, String tag) {
                        viewModel.getSearchErrorImage().setValue(bitmap);
                        viewModel.getSystemErrorImage().setValue(null);
                    }
                });
            } else {
                viewModel.getSearchErrorImage().setValue(selectedRecord.getRequest().getBitmap());
                viewModel.getSystemErrorImage().setValue(null);
            }
        }
        viewModels.add(viewModel);

        Set<Integer> drawerKeys = new HashSet<>();
        drawerKeys.add(5);
        drawerKeys.add(3);
        DralefenDrawerConfiguration drawerConfig = new DralefenDrawerConfiguration(
                drawerKeys, 3);

        DralefenLayerFragmentStub_Error fragmentStub = new DralefenLayerFragmentStub_Error(viewModel, this);
        return new DralefenLayer(fragmentStub, drawerConfig, true, true);
    }

    /**
     * Returns null when the selected record has no response. For a completed request, the first
     * state has no thumbnail. The bitmap callback then replaces the whole state with one that adds
     * the thumbnail and rebuilds the mapped items and tags.
     */
    private DralefenLayer createListLayer() {

        final DralefenSearchResponse response = selectedRecord.getResponse();
        if(response == null) {
            return null;
        }

        final DralefenListLayerViewModel viewModel = new DralefenListLayerViewModel();

        final DralefenListLayerState.Builder stateBuilder = new DralefenListLayerState.Builder(
                R.string.dralefen_theme_string_searchResultsTitle,
                DralefenSearchState.DralefenSearchStateSuccess)
                .setResults(responseHelper.getMappedItems(response))
                .setSuggestions(response.getTags());

        if(selectedRecord.getRequest() instanceof DralefenCompletedSearchRequest) {
            ((DralefenCompletedSearchRequest)selectedRecord.getRequest()).loadBitmapAsync(new DralefenImageCallback() {
                @Override
                public void onImageLoaded(@Nullable Bitmap bitmap, String tag) {
                    viewModel.getStateProperty().setValue(new DralefenListLayerState.Builder(
                            R.string.dralefen_theme_string_searchResultsTitle,
                            DralefenSearchState.DralefenSearchStateSuccess)
                            .setThumbnail(bitmap)
                            .setResults(responseHelper.getMappedItems(response))
                            .setSuggestions(response.getTags())
                            .build());
                }
            });
        } else {
            stateBuilder.setThumbnail(selectedRecord.getRequest().getBitmap());
        }

        viewModel.getStateProperty().setValue(stateBuilder.build());
        viewModels.add(viewModel);

        Set<Integer> drawerKeys = new HashSet<>();
        drawerKeys.add(5);
        drawerKeys.add(3);
        DralefenDrawerConfiguration drawerConfig = new DralefenDrawerConfiguration(
                drawerKeys, 3);

        Bundle args = new Bundle();
        // The list type travels to the fragment as its enum name in the arguments bundle.
        args.putString("KEY_SEARCH_RESULTS_LIST_TYPE", searchResultsListType.toString());

        DralefenLayerFragmentStub_List fragmentStub =
                new DralefenLayerFragmentStub_List(viewModel, this, args, false);
        fragmentStub.setLabsManager(labsManager);
        return new DralefenLayer(fragmentStub, drawerConfig, true, true);
    }

    /**
     * State 2 marks loading, which is separate from the 0 and 1 states set once the loader
     * delivers.
     */
    private DralefenLayer createSearchHistoryLayer() {

        DralefenSearchHistoryLayerViewModel viewModel = new DralefenSearchHistoryLayerViewModel();
        viewModel.getViewState().setValue(2);
        viewModels.add(viewModel);

        Set<Integer> drawerKeys = new HashSet<>();
        drawerKeys.add(5);
        drawerKeys.add(3);
        DralefenDrawerConfiguration drawerConfig = new DralefenDrawerConfiguration(
                drawerKeys, 3);

        DralefenLayerFragmentStub_SearchHistory fragmentStub =
                new DralefenLayerFragmentStub_SearchHistory(viewModel, this);
        return new DralefenLayer(fragmentStub, drawerConfig, true, true);
    }


    /**
     * Java assert statements run only when assertions are enabled, so these checks do not reject
     * null arguments in every build. labelsManager and the list type are not checked; a null list
     * type falls back to LIST.
     */
    DralefenSearchHistoryLayerCoordinator(
            Context context,
            DralefenLayerPresentationController presentationController,
            DralefenThemeImpl theme,
            DralefenSearchHistoryManager searchHistoryManager,
            DralefenUIDelegate uiDelegate,
            EventReporter eventReporter,
            DralefenSession session,
            BitmapUtils bitmapUtils,
            DralefenSearchResponseHelper responseHelper,
            LabsManager labsManager,
            @Nullable DralefenOptions.SearchResultsListType searchResultsListType
    ) {
        super(presentationController, theme, uiDelegate, eventReporter);

        assert(context != null);
        assert(searchHistoryManager != null);
        assert(session != null);
        assert(bitmapUtils != null);
        assert(responseHelper != null);

        this.context = context;
        this.searchHistoryManager = searchHistoryManager;
        this.session = session;
        this.bitmapUtils = bitmapUtils;
        this.responseHelper = responseHelper;
        this.labsManager = labsManager;

        if(searchResultsListType == null) {
            this.searchResultsListType = DralefenOptions.SearchResultsListType.LIST;
        } else {
            this.searchResultsListType = searchResultsListType;
        }
    }

    /**
     * cancel(true) may interrupt the background thread. Clearing the field lets the next start or
     * broadcast create a fresh loader, because an AsyncTask can only be executed once.
     */
    private void cancelLoader() {
        if(searchHistoryLoader != null) {
            searchHistoryLoader.cancel(true);
            searchHistoryLoader = null;
        }
    }

    // -------------------------------------------------------------------------------------------
    // private: error
    // -------------------------------------------------------------------------------------------

    private int getSelectedErrorCode() {
        // Only the first error counts. A missing record, a null or empty error list, or a null
        // first entry all give the UNKNOWN code.
        if(selectedRecord == null) {
            return DralefenErrorType.UNKNOWN.getCode();
        }
        if(selectedRecord.getErrors() == null) {
            return DralefenErrorType.UNKNOWN.getCode();
        }
        if(selectedRecord.getErrors().isEmpty()) {
            return DralefenErrorType.UNKNOWN.getCode();
        }
        if(selectedRecord.getErrors().get(0) == null) {
            return DralefenErrorType.UNKNOWN.getCode();
        }
        return selectedRecord.getErrors().get(0).getErrorCode();
    }

    /**
     * True only when the first error's code is image processing, web socket connection or workflow
     * operation failed; every missing-data case returns false. createErrorLayer treats true as a
     * system error.
     */
    private boolean isRetryableError() {
        if(selectedRecord == null) {
            return false;
        }
        if(selectedRecord.getErrors() == null) {
            return false;
        }
        if(selectedRecord.getErrors().isEmpty()) {
            return false;
        }
        if(selectedRecord.getErrors().get(0) == null) {
            return false;
        }
        final int code = selectedRecord.getErrors().get(0).getErrorCode();
        return code == DralefenErrorType.IMAGE_PROCESSING.getCode() ||
                code == DralefenErrorType.WEB_SOCKET_CONNECTION.getCode() ||
                code == DralefenErrorType.WORKFLOW_OPERATION_FAILED.getCode();
    }

    // -------------------------------------------------------------------------------------------
    // private: event handlers
    // -------------------------------------------------------------------------------------------

    private void onUserFeedback(DralefenLayerEvent e) {

        // The index must arrive as an Integer, and a record must already be selected. The mapped
        // item is looked up first. The overlay appears only after the completed request's bitmap
        // is loaded, with the image, the response's dataset, image and job ids, the item's link
        // and category, and the result type at the same raw index.
        if(e.getParams() == null) {
            return;
        }

        if(!(e.getParams().get("selected_item_index") instanceof Integer)) {
            return;
        }

        if(selectedRecord == null) {
            return;
        }

        final int index = (Integer)
                e.getParams().get("selected_item_index");
        final DralefenMappedSearchResultItem item =
                responseHelper.getMappedItem(selectedRecord.getResponse(), index);

        // load the searched image before showing the feedback overlay
        ((DralefenCompletedSearchRequest)selectedRecord.getRequest()).loadBitmapAsync(
                new DralefenImageCallback() {
                    @Override
                    public void onImageLoaded(@Nullable Bitmap bitmap, String tag) {
                        DralefenUserFeedbackViewModel viewModel =
                                new DralefenUserFeedbackViewModel(
                                        bitmap,
                                        index,
                                        selectedRecord.getResponse().getDatasetId(),
                                        selectedRecord.getResponse().getImageId(),
                                        selectedRecord.getResponse().getJobId(),
                                        item.getLink(),
                                        item.getCategory(),
                                        responseHelper.getResultTypeForRawItemIndex(selectedRecord.getResponse(), index),
                                        ((DralefenSessionInternal)session).getDralefenContext()
                        );
                        presentationController.displayOverlay(viewModel);
                    }
                }
        );
    }

    /**
     * Looks up the record by id and makes the first match the selection. Errors lead to the error
     * layer. Otherwise the items are mapped: several raw items lead to the list layer, unless the
     * delegate declines it, and exactly one goes straight to the detail layer. For example, with
     * three raw items and a delegate that returns false, only an ejected event with the job id is
     * tracked: no layer is pushed and no search-selected event is sent.
     */
    @VisibleForTesting
    void onSearchSelected(DralefenLayerEvent e) {

        if(e.getParams() == null) {
            return;
        }

        if(!(e.getParams().get("selected_item_id") instanceof String)) {
            return;
        }

        String selectedRecordId = (String)
                e.getParams().get("selected_item_id");
        List<DralefenSearch> selectedRecords = searchHistoryManager.getRecordForId(selectedRecordId);
        // Stays null when no record is found or the record has no response; the search-selected
        // event is then tracked with a null job id.
        String jobId = null;
        if(selectedRecords != null && !selectedRecords.isEmpty()) {

            // The selection changes only when the lookup returns something; an unknown id leaves
            // the previous selection in place.
            selectedRecord = selectedRecords.get(0);

            if(selectedRecord != null) {

                if(selectedRecord.getResponse() != null) {
                    jobId = selectedRecord.getResponse().getJobId();
                }

                if(selectedRecord.getErrors() != null && !selectedRecord.getErrors().isEmpty()) {
                    presentationController.pushLayer(createErrorLayer());
                } else {

                    // map the items; stop if mapping fails
                    List<DralefenMappedSearchResultItem> mappedItems =
                            responseHelper.getMappedItems(selectedRecord);
                    if(mappedItems == null) {
                        return;
                    }

                    // get raw items for ejection check
                    List<JSONObject> rawItems =
                            responseHelper.getRawItems(selectedRecord.getResponse());

                    // Zero raw items falls through both branches, so nothing is pushed but the
                    // selection is still tracked.
                    if(rawItems.size() > 1) {

                        // create descriptors if there are more than one items so that we can
                        // possibly skip list layer
                        ArrayList<DralefenItemDescriptor> descriptors = new ArrayList<>();
                        // Link and raw JSON are paired by position, which depends on the mapped
                        // list and the raw list sharing the same order.
                        for(int i = 0; i < mappedItems.size(); i++) {
                            String link = mappedItems.get(i).getLink();
                            JSONObject raw = rawItems.get(i);
                            descriptors.add(new DralefenItemDescriptor(link, raw));
                        }

                        if(uiDelegate != null && !uiDelegate.shouldDisplayDefaultListLayerForItems(descriptors)) {
                            trackLayerEjectedEvent(jobId);
                            return;
                        }
                        presentationController.pushLayer(createListLayer());

                    } else if(rawItems.size() == 1) {

                        // a single item goes straight to the detail layer
                        showItemDetail(0);

                    }
                }
            }
        }

        // Reached after the error layer, the list layer or the single-item detail path. It is not
        // reached when mapping fails or the delegate declines the list.
        eventReporter.track(SearchHistoryDescriptor.searchSelected(), jobId, null);
    }

    /**
     * Only deletes the stored record; the displayed list is rebuilt later, when a registered
     * broadcast reaches updateReceiver.
     */
    @VisibleForTesting
    void onDeleteItem(DralefenLayerEvent e) {

        if(e.getParams() == null) {
            return;
        }

        if(!(e.getParams().get("selected_item_id") instanceof String)) {
            return;
        }

        String selectedRecordId = (String)
                e.getParams().get("selected_item_id");
        searchHistoryManager.deleteRecordWithId(selectedRecordId);
    }

    /**
     * Like onDeleteItem, the view is refreshed only through the receiver, not by this call.
     */
    @VisibleForTesting
    void clearHistory() {
        searchHistoryManager.clearHistory();
    }

    /**
     * Sent from the list layer. The index is a raw item position in the selected record's
     * response, and without a selection the event is ignored.
     */
    @VisibleForTesting
    void onResultSelected(DralefenLayerEvent e) {

        if(e.getParams() == null) {
            return;
        }

        if(!(e.getParams().get("selected_item_index") instanceof Integer)) {
            return;
        }

        if(selectedRecord == null) {
            return;
        }

        final int index = (Integer) e.getParams().get(
                "selected_item_index");
        showItemDetail(index);
    }

    /**
     * Builds the descriptor from the mapped item's link and the raw JSON at the same index. With
     * no delegate, or one that accepts the default detail layer, a web view is pushed; otherwise
     * an ejected event is tracked with the job id, or null when there is no response.
     */
    private void showItemDetail(final int rawItemIndex) {

        // check disposition
        JSONObject rawDescriptor = responseHelper.getRawItem(selectedRecord.getResponse(), rawItemIndex);
        DralefenMappedSearchResultItem mappedItem = responseHelper.getMappedItem(selectedRecord.getResponse(), rawItemIndex);
        final DralefenItemDescriptor descriptor = new DralefenItemDescriptor(mappedItem.getLink(), rawDescriptor);

        if(uiDelegate == null || uiDelegate.shouldDisplayDefaultItemDetailLayerForItem(descriptor)) {
            // The web view opens the mapped item's image URL, while the descriptor passed to the
            // delegate carries its link.
            presentationController.pushLayer(createWebViewLayer(mappedItem.getImageUrl()));
        } else {
            trackLayerEjectedEvent(
                    selectedRecord.getResponse() != null ?
                            selectedRecord.getResponse().getJobId() : null);
        }
    }

    /**
     * Static, so the task keeps no implicit reference to the coordinator and reaches it only
     * through the listener field. It also acts as its own comparator when sorting records.
     */
    private static class SearchHistoryLoader extends AsyncTask<Void, Void, List<DralefenSearchHistoryModel_Base>>
            implements Comparator<DralefenSearch> {

        private final DralefenSearchHistoryManager searchHistoryManager;
        private final DralefenSession session;
        private final SearchHistoryLoadingListener listener;
        private final DateTimeUtils dateTimeUtils;
        private final ConfigHelper configHelper;

        private SearchHistoryLoader(
                DralefenSearchHistoryManager searchHistoryManager,
                DralefenSession session,
                ConfigHelper configHelper,
                SearchHistoryLoadingListener listener
        ) {
            this.searchHistoryManager = searchHistoryManager;
            this.session = session;
            this.configHelper = configHelper;
            this.listener = listener;
            this.dateTimeUtils = new DateTimeUtils();
        }

        /**
         * Runs on a worker thread; AsyncTask then calls onPostExecute on the main thread unless
         * the task was cancelled.
         */
        @Override
        protected List<DralefenSearchHistoryModel_Base> doInBackground(Void... voids) {
            return buildHistoryModels();
        }

        @Override
        protected void onPostExecute(List<DralefenSearchHistoryModel_Base> historyItems) {
            notifyListener(historyItems);
        }

        @Override
        public int compare(DralefenSearch o1, DralefenSearch o2) {
            return compareSearches(o1, o2);
        }

        /**
         * Returns null when there are no records, which the listener turns into empty state 1.
         * After sorting newest first, a date header comes before the first record and before each
         * record whose day differs from the previous one. For example, two searches today and one
         * yesterday give [today, search, search, yesterday, search].
         */
        protected List<DralefenSearchHistoryModel_Base> buildHistoryModels() {

            List<DralefenSearch> records = collectSearches();
            if(records == null || records.isEmpty()) {
                return null;
            }

            DateTimeUtils dateTimeUtils = new DateTimeUtils();
            List<DralefenSearchHistoryModel_Base> result = new ArrayList<>();

            // Sorts the fresh list built by collectSearches, so the manager's and the session's
            // own lists are not reordered.
            Collections.sort(records, this);

            for(int i = 0; i < records.size(); i++) {
                final DralefenSearch currentRecord = records.get(i);
                if(i == 0) {
                    result.add(
                            new DralefenSearchHistoryModel_Date(dateTimeUtils.getDate(currentRecord.getRequest().getTimestamp()))
                    );
                    result.add(createModel(currentRecord));
                } else {
                    if(!dateTimeUtils.isSameDay(
                            currentRecord.getRequest().getTimestamp(),
                            records.get(i -1).getRequest().getTimestamp())) {
                        result.add(
                                new DralefenSearchHistoryModel_Date(dateTimeUtils.getDate(currentRecord.getRequest().getTimestamp()))
                        );
                    }
                    result.add(createModel(currentRecord));
                }
            }

            return result;
        }

        protected void notifyListener(List<DralefenSearchHistoryModel_Base> historyModels) {
            if(listener != null) {
                listener.onSearchHistoryItemsLoaded(historyModels);
            }
        }

        /**
         * Orders records by descending timestamp using explicit comparisons, which cannot overflow
         * the way subtracting two longs can. Equal times give 0, and because Collections.sort is
         * stable, stored records then stay ahead of session tasks.
         */
        public int compareSearches(DralefenSearch search1, DralefenSearch search2) {

            long time1 = dateTimeUtils.getTimestampMs(search1.getRequest().getTimestamp());
            long time2 = dateTimeUtils.getTimestampMs(search2.getRequest().getTimestamp());

            if(time1 == time2) {
                return 0;
            } else if(time1 > time2) {
                return -1;
            } else {
                return 1;
            }
        }

        /**
         * Stored records come first and session tasks are appended; a null list from the manager
         * is treated as empty.
         */
        private List<DralefenSearch> collectSearches() {

            List<DralefenSearch> result = new ArrayList<>();

            List<DralefenSearch> fromDb = searchHistoryManager.getRecords();
            if(fromDb != null) {
                result.addAll(fromDb);
            }

            if(session != null) {
                result.addAll(session.getSearchTasks());
            }

            return result;
        }

        /**
         * The resolved state picks the model type: error gives the error row, success gives the
         * historic row, which also needs the config helper, and any other state is shown as an
         * active search.
         */
        private DralefenSearchHistoryModel_Base createModel(DralefenSearch search) {
            final DralefenSearchState state = DralefenSearchTaskImpl.resolveState(search);
            switch(state) {
                case DralefenSearchStateError:
                    return new DralefenSearchHistoryModel_Error(search);
                case DralefenSearchStateSuccess:
                    return new DralefenSearchHistoryModel_HistoricSearch(search, configHelper);
                default:
                    return new DralefenSearchHistoryModel_ActiveSearch(search);
            }
        }
    }
}
