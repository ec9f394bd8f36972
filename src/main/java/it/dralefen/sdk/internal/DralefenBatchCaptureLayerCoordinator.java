/*
 * Drives the batch capture drawer. It shows a loading layer on start, then keeps a newest-first
 * list of stored and running searches current by rerunning a background BatchCaptureLoader
 * whenever a history broadcast arrives, a task reports a created job, or a running task is
 * deleted. Each finished load is stored in searches and pushed into every batch capture view model
 * registered in viewModels. Layer events are routed through onLayerEvent to push list or error
 * layers, delete searches or hand selected items to a labs delegate. onStart sets up what onReset
 * tears down: listeners, the receiver, the pending load and the storage manager.
 */
package it.dralefen.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenSearchResponseUpdate;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListener;
import it.dralefen.sdk.DralefenSearchTaskListenerAdapter;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.DralefenSessionListenerAdapter;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.util.Logging;
import it.dralefen.sdk.labs.DralefenLabsUIDelegate;
import it.dralefen.sdk.labs.DralefenListDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

class DralefenBatchCaptureLayerCoordinator extends DralefenLayerCoordinatorBase {

    /**
     * Last loader result, written on the main thread by onPostExecute. It is null until the first
     * load finishes and again whenever a load finds nothing, which makes openSelectedItem and the
     * add-to-list event do nothing.
     */
    @VisibleForTesting List<DralefenSearch> searches;

    private final Context context;
    private final DralefenSession session;
    private final BitmapUtils bitmapUtils;
    private final DralefenUISession uiSession;
    /**
     * The load currently running, or null after cancelLoading; a new instance replaces it on every
     * reload.
     */
    private BatchCaptureLoader loader;
    private final DralefenBatchCaptureSearchStorageManagerImpl storageManager;

    /**
     * Receives each completed load, possibly a null list. The loop holds the viewModels lock and
     * skips view models of other types, such as error view models.
     */
    private final BatchCaptureLoader.BatchCaptureLoadingListener loadingListener = new BatchCaptureLoader.BatchCaptureLoadingListener() {
        @Override public void onBatchLoaded(List<DralefenSearch> searches) {
            DralefenBatchCaptureLayerCoordinator.this.searches = searches;
            synchronized (viewModels) {
                for (DralefenBaseLayerViewModel vm : viewModels) {
                    if (vm instanceof DralefenBatchCaptureLayerViewModel) {
                        ((DralefenBatchCaptureLayerViewModel) vm).getSearchesProperty().setValue(searches);
                    }
                }
            }
        }
    };

    // MARK: - Dep Injection

    DralefenBatchCaptureLayerCoordinator(
            DralefenLayerPresentationController presentationController,
            DralefenThemeImpl theme,
            DralefenUIDelegate uiDelegate,
            EventReporter eventReporter,
            Context context,
            DralefenSession session,
            DralefenBatchCaptureSearchStorageManagerImpl storageManager) {
        super(presentationController, theme, uiDelegate, eventReporter);
        assert context != null;
        assert session != null;

        this.context = context;
        this.session = session;
        this.storageManager = storageManager;
        this.bitmapUtils = new BitmapUtils();
        // uiSession wraps the same session and storage manager; its listening starts in onStart
        // and stops in onReset.
        this.uiSession = new DralefenUISession(session, storageManager);

        assert context != null;
        assert session != null;
        assert storageManager != null;
    }

    // MARK: - Lifecycle

    @Override void onStart() {
        // createLoadingLayer registers its view model in viewModels, and it runs before
        // startLoading so the first onBatchLoaded already finds that view model to fill.
        presentationController.pushLayer(createLoadingLayer(null));
        // From here on each search task the session starts gets searchTaskListener attached, so a
        // created job triggers a reload.
        session.addListener(sessionListener);
        uiSession.startListening();

        // Listen to db updates
        IntentFilter filter = new IntentFilter();
        // An addition, a removal or a full clear of history records all reload the whole list
        // through historyReceiver.
        filter.addAction("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ITEM_ADDED");
        filter.addAction("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ITEM_REMOVED");
        filter.addAction("it.dralefen.sdk.internal.DralefenSearchHistoryManagerImpl.ACTION_ALL_ITEMS_REMOVED");
        context.registerReceiver(historyReceiver, filter);

        startLoading();
    }

    /**
     * Undoes onStart: detaches the listeners from the session and from every task, unregisters
     * the receiver, drops any pending load and closes the storage manager. The task set is
     * iterated under its own lock.
     */
    @Override void onReset() {
        session.removeListener(sessionListener);
        uiSession.stopListening();

        Set<DralefenSearchTask> tasks = session.getSearchTasks();
        synchronized (tasks) {
            for (DralefenSearchTask task : tasks) {
                task.removeListener(searchTaskListener);
            }
        }

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if onReset runs without a matching onStart; that case is
            // only logged.
            context.unregisterReceiver(historyReceiver);
        } catch (IllegalArgumentException ex) {
            Logging.getInstance().e("Dralefen", "error un-registering receiver for database updates", ex);
        }

        // Cancelled before the storage manager closes, so a pending load does not deliver a result
        // after teardown.
        cancelLoading();
        storageManager.close();
    }

    /**
     * Cancels with interruption and forgets the loader. A cancelled AsyncTask calls onCancelled
     * instead of onPostExecute, so a superseded load never reaches loadingListener.
     */
    private void cancelLoading() {
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
    }

    /**
     * Always builds a fresh loader because an AsyncTask can execute only once; callers cancel the
     * previous one first. The thread pool executor runs it alongside other AsyncTasks instead of
     * queuing it on the default serial executor.
     */
    private void startLoading() {
        loader = new BatchCaptureLoader(storageManager, session, loadingListener);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // MARK: - Layer Factory Methods

    @VisibleForTesting
    DralefenLayer createListLayer(List<DralefenSearch> searches, @Nullable DralefenSearch search) {
        // The selected search id goes to the fragment as KEY_SELECTED_SEARCH_ID, or null when
        // search is null, as for the view selection button. The view model joins viewModels so
        // later loads update its searches.
        DralefenBatchCaptureLayerViewModel vm = new DralefenBatchCaptureLayerViewModel(storageManager);
        vm.getSearchesProperty().setValue(searches);
        viewModels.add(vm);

        // A single snap point that is also the starting one; the loading layer uses 4 instead and
        // passes an extra float.
        Set<Integer> snapPoints = new HashSet<Integer>();
        snapPoints.add(3);
        DralefenDrawerConfiguration drawerConfig = new DralefenDrawerConfiguration(snapPoints, 3);

        Bundle argv = new Bundle();
        argv.putString("KEY_SELECTED_SEARCH_ID", search != null ? search.getId() : null);
        DralefenLayerFragmentStub_BatchCaptureList layerFragment = new DralefenLayerFragmentStub_BatchCaptureList(vm, this, argv);
        return new DralefenLayer(layerFragment, drawerConfig, true, false);
    }

    /**
     * Same shape as createListLayer but with the loading fragment and its own drawer settings.
     */
    private DralefenLayer createLoadingLayer(List<DralefenSearch> searches) {
        // Called with null from onStart; the list arrives later through onBatchLoaded.
        DralefenBatchCaptureLayerViewModel vm = new DralefenBatchCaptureLayerViewModel(storageManager);
        vm.getSearchesProperty().setValue(searches);
        viewModels.add(vm);

        Set<Integer> snapPoints = new HashSet<Integer>();
        snapPoints.add(4);
        DralefenDrawerConfiguration drawerConfig =
                new DralefenDrawerConfiguration(snapPoints, 4, 226.0F);

        DralefenLayerFragmentStub_BatchCaptureLoading layerFragment = new DralefenLayerFragmentStub_BatchCaptureLoading(vm, this);
        return new DralefenLayer(layerFragment, drawerConfig, true, false);
    }

    /**
     * Returns null for a null search. A fatal error in the list selects the theme's system error
     * image and texts; otherwise the search's own request bitmap and the image error texts are
     * shown.
     */
    private DralefenLayer createErrorLayer(DralefenSearch search) {
        if (search == null) return null;

        List<DralefenError> errors = search.getErrors();
        boolean sysError = hasFatalError(errors);
        DralefenErrorLayerViewModel vm = new DralefenErrorLayerViewModel();
        vm.getSystemError().setValue(sysError);
        vm.getSearchErrorImage().setValue(sysError ? null : search.getRequest().getBitmap());
        vm.getSystemErrorImage().setValue(sysError ? theme.getSystemErrorBitmap() : null);
        // The shown code is that of the first error; a null or empty list, or a null first entry,
        // falls back to the UNKNOWN code.
        vm.getErrorCode().setValue(errors == null || errors.size()<=0 || errors.get(0) == null ? DralefenErrorType.UNKNOWN.getCode() : errors.get(0).getErrorCode());
        vm.getErrorSubtitle().setValue(sysError ? theme.getSystemErrorSubtitle() : theme.getImageErrorSubtitle());
        vm.getErrorHeadline().setValue(sysError ? theme.getSystemErrorHeadline() : theme.getImageErrorHeadline());
        viewModels.add(vm);

        Set<Integer> snapPoints = new HashSet<Integer>();
        snapPoints.add(3);
        DralefenDrawerConfiguration drawerConfig = new DralefenDrawerConfiguration(snapPoints, 3);

        DralefenLayerFragmentStub_Error layerFragment = new DralefenLayerFragmentStub_Error(vm, this);
        return new DralefenLayer(layerFragment, drawerConfig, true, false);
    }

    // MARK: - Build Lists

    private DralefenListDescriptor buildListDescriptor() {
        // For every successful search and every result group j, adds the one item the storage
        // manager records as selected for that group. Example: two result groups with stored
        // indexes 1 and 5, where the second group holds only 3 items, yield one descriptor, item 1
        // of the first group. Searches in any other state add nothing.
        List<DralefenItemDescriptor> items = new ArrayList<>();
        // Locks on the list object itself, so searches must not be null; the add-to-list event
        // checks this before calling.
        synchronized (searches) {
            for (DralefenSearch search : searches) {
                if (DralefenSearchTaskImpl.resolveState(search).equals(DralefenSearchState.DralefenSearchStateSuccess)) {
                    for (int j = 0; j < search.getResponse().getResults().size(); j++) {
                        int index = storageManager.getSelectedItemIndex(j, search.getId());
                        JSONArray jsonItems = search.getResponse().getResults().get(j).getItems();
                        if (jsonItems != null && index < jsonItems.length()) {
                            items.add(new DralefenItemDescriptor(search.getId(), jsonItems.optJSONObject(index)));
                        }
                    }
                }
            }
        }
        return new DralefenListDescriptor("", items);
    }

    // MARK: - Behavioural Methods

    @VisibleForTesting void deleteAll() {
        // Every session task is cancelled under the set's lock before the stored history is
        // cleared.
        Set<DralefenSearchTask> tasks = session.getSearchTasks();
        synchronized (tasks) {
            for (DralefenSearchTask task : tasks) {
                task.cancel();
            }
        }
        storageManager.clearHistory();
    }

    /**
     * Expects the search id under selected_item_id. A running task with that id is cancelled and a
     * reload started, and the method returns without touching storage; only ids with no matching
     * task are deleted as stored records.
     */
    @VisibleForTesting void deleteItem(Map<String, Object> params) {
        if (params == null) return;

        String searchId = (String) params.get("selected_item_id");
        if (TextUtils.isEmpty(searchId)) return;

        Set<DralefenSearchTask> tasks = session.getSearchTasks();
        synchronized (tasks) {
            for (DralefenSearchTask task : tasks) {
                if (searchId.equals(task.getId())) {
                    task.cancel();
                    cancelLoading();
                    startLoading();
                    return;
                }
            }
        }
        storageManager.deleteRecordWithId(searchId);
    }

    /**
     * Linear scan of the last loaded list; an empty id or no loaded list gives null, and null
     * entries are skipped.
     */
    private DralefenSearch findSearchById(String id) {
        if (TextUtils.isEmpty(id)) return null;
        if (searches == null) return null;
        for (DralefenSearch search : searches) {
            if (search != null && id.equals(search.getId())) {
                return search;
            }
        }
        return null;
    }

    /**
     * Queued, in-progress and successful searches open the list layer preselected on that search.
     * An errored search shows its error layer and is then removed through deleteItem, so it is
     * shown once. Any other state does nothing.
     */
    @VisibleForTesting void openSelectedItem(Map<String, Object> params) {
        if (params == null) return;
        if (searches == null) return;

        String searchId = (String) params.get("selected_item_id");
        DralefenSearch search = findSearchById(searchId);
        if (search == null) return;

        switch (DralefenSearchTaskImpl.resolveState(search)) {
            case DralefenSearchStateQueued:
            case DralefenSearchStateInProgress:
            case DralefenSearchStateSuccess: {
                presentationController.pushLayer(createListLayer(searches, search));
                break;
            }
            case DralefenSearchStateError: {
                // findSearchById returned a non-null search, so createErrorLayer never returns
                // null here.
                presentationController.pushLayer(createErrorLayer(search));
                deleteItem(params);
                break;
            }
        }
    }

    // MARK: - Layer Events

    @Override
    public void onLayerEvent(DralefenLayerEvent event) {
        if (event == null) return;
        if (event.getName() == null) return;

        // Every named event is tracked before dispatch, including names that no case handles.
        trackLayerTapEvent(event);
        switch (event.getName()) {
            case "dralefen.button.batch_capture.dismiss":
            case "dralefen.error.button.ok": {
                // Both buttons pop only the top layer.
                presentationController.popLayer();
                break;
            }
            case "dralefen.cell.batch_capture.item": {
                openSelectedItem(event.getParams());
                break;
            }
            case "dralefen.button.batch_capture.delete_item": {
                deleteItem(event.getParams());
                break;
            }
            case "dralefen.button.batch_capture.delete_all": {
                deleteAll();
                break;
            }
            // Nothing happens until at least one search has loaded. The delegate is called only
            // when it is a DralefenLabsUIDelegate and at least one selected item exists. In every
            // other case all searches are still deleted and the layer popped.
            case "dralefen.button.batch_capture.add_to_list": {
                if (searches == null) break;
                if (searches.isEmpty()) break;
                if (uiDelegate != null && uiDelegate instanceof DralefenLabsUIDelegate) {
                    DralefenLabsUIDelegate labsUIDelegate = (DralefenLabsUIDelegate) uiDelegate;
                    if (buildListDescriptor().getItems().size() > 0) {
                        labsUIDelegate.didCreateList(buildListDescriptor());
                    }
                }
                deleteAll();
                presentationController.popLayer();
                break;
            }
            case "dralefen.button.batch_capture.view_selection": {
                // searches is null if no load has finished or the last load found nothing, so the
                // list layer can start with no searches.
                presentationController.pushLayer(createListLayer(searches, null));
                break;
            }
        }
    }

    // MARK: - Listeners

    private final BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        // Each of the three history actions restarts the load; the intent's action and extras are
        // not read.
        @Override public void onReceive(Context context, Intent intent) {
            cancelLoading();
            startLoading();
        }
    };

    /**
     * Only this JobCreated callback is overridden, so a created job is the one task update that
     * reloads here.
     */
    private final DralefenSearchTaskListener searchTaskListener = new DralefenSearchTaskListenerAdapter() {
        @Override
        public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask jobObject, DralefenSearchResponseUpdate.JobCreated jobCreated) {
            cancelLoading();
            startLoading();
        }
    };

    private final DralefenSessionListener sessionListener = new DralefenSessionListenerAdapter() {
        // Attaches the task listener before the task starts, so its job creation is observed.
        @Override public void onSessionWillStartSearchTask(DralefenSession session, DralefenSearchTask searchTask) {
            searchTask.addListener(searchTaskListener);
        }
    };

    // Loads stored records and running search tasks in the background, sorted newest first
    @VisibleForTesting
    static class BatchCaptureLoader extends AsyncTask<Void, Void, List<DralefenSearch>>
            implements Comparator<DralefenSearch> {

        interface BatchCaptureLoadingListener {
            void onBatchLoaded(List<DralefenSearch> searches);
        }

        private final DralefenSearchHistoryManager historyManager;
        private final DralefenSession session;
        private final BatchCaptureLoadingListener listener;
        private final DateTimeUtils dateTimeUtils;

        @VisibleForTesting BatchCaptureLoader(DralefenSearchHistoryManager historyManager,
                                              DralefenSession session,
                                              BatchCaptureLoadingListener listener) {
            this.historyManager = historyManager;
            this.session = session;
            this.listener = listener;
            this.dateTimeUtils = new DateTimeUtils();
        }

        /**
         * Runs off the main thread. A null or empty collection becomes null, so listeners must
         * accept a null list.
         */
        @Override protected List<DralefenSearch> doInBackground(Void... args) {
            List<DralefenSearch> searches = collectSearches();
            if (searches != null && !searches.isEmpty()) {
                Collections.sort(searches, this);
                return searches;
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread, where loadingListener writes searches and the view model
         * properties.
         */
        @Override protected void onPostExecute(List<DralefenSearch> searches) {
            deliverResult(searches);
        }

        /**
         * Callable apart from onPostExecute; does nothing when no listener was given.
         */
        protected void deliverResult(List<DralefenSearch> searches) {
            if (listener != null) {
                listener.onBatchLoaded(searches);
            }
        }

        @Override
        public int compare(DralefenSearch search1, DralefenSearch search2) {
            return compareByTimestamp(search1, search2);
        }

        /**
         * Sort by timestamp, most recent first
         */
        public int compareByTimestamp(DralefenSearch search1, DralefenSearch search2) {
            // Example: t1 = 1000 and t2 = 2000 returns 1, placing search2 first, so later
            // timestamps sort earlier. Equal timestamps return 0, and since Collections.sort is
            // stable they keep their collection order.
            long t1 = dateTimeUtils.getTimestampMs(search1.getRequest().getTimestamp());
            long t2 = dateTimeUtils.getTimestampMs(search2.getRequest().getTimestamp());

            if (t1 == t2) return 0;
            return t1 < t2 ? 1 : -1;
        }

        /**
         * Stored records come first, then the session's tasks; nothing removes a search that
         * appears in both sources.
         */
        @VisibleForTesting List<DralefenSearch> collectSearches() {
            List<DralefenSearch> searches = new ArrayList<DralefenSearch>();

            List<DralefenSearch> records = historyManager.getRecords();
            if (records != null) {
                searches.addAll(records);
            }

            if (session != null) {
                searches.addAll(session.getSearchTasks());
            }

            return searches;
        }
    }

}
