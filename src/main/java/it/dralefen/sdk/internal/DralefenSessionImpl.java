/*
 * Runs one search session: it builds and tracks search tasks, tells registered listeners when
 * tasks start and finish and when detections arrive, creates scanners, and shuts itself down.
 * startSearchTask turns a workflow name into an id, and createSearchTask rejects repeated requests
 * and wraps the request in a web-socket workflow task. Each task then reports back through
 * startSearchTask(task) and finishSearchTask(task), and finishSearchTask drops it from the tracked
 * set. The listener map and the task set are each guarded by synchronizing on the collection
 * itself. Once shutdown has run, whether from invalidate or from the close broadcast, the session
 * rejects new searches and reports no lens specs.
 */
package it.dralefen.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenDetectionDescriptor;
import it.dralefen.sdk.DralefenLensSettings;
import it.dralefen.sdk.DralefenScanner;
import it.dralefen.sdk.DralefenSearchParameters;
import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListener;
import it.dralefen.sdk.DralefenSessionDelegate;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DralefenSessionImpl implements DralefenSessionInternal {
    /**
     * Calls shutdown when a broadcast carrying the close action arrives, so the session can be
     * ended from anywhere in the app without a reference to it.
     */
    @VisibleForTesting
    final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("it.dralefen.sdk.internal.DralefenSessionImpl.ACTION_CLOSE".equals(intent.getAction())) {
                shutdown();
            }
        }
    };
    /**
     * Always the application context, never the one passed to the constructor, and the close
     * receiver is registered on it.
     */
    private final Context context;
    private final String id;
    private final DralefenContext dralefenContext;
    private final ConfigHelper configHelper;
    private final ConfigManager configManager;
    private final EventReporter eventReporter;
    private final FingerprintManager fingerprintManager;
    private final DralefenScannerFactory dralefenScannerFactory;
    /**
     * Used as a set: every value put is true and only the keys matter. A null key is allowed by
     * HashMap, which is why each listener loop skips null entries.
     */
    @VisibleForTesting
    HashMap<DralefenSessionListener, Boolean> listeners;
    /**
     * Holds the tasks created by createSearchTask until finishSearchTask removes them.
     */
    @VisibleForTesting
    Set<DralefenSearchTask> searchTasks;
    @VisibleForTesting
    DralefenSearchParameters defaultSearchParameters;
    /**
     * Set once by shutdown and never reset here, so an invalidated session stays invalid for the
     * rest of its life.
     */
    @VisibleForTesting
    boolean invalidated;
    /**
     * Records every request ever passed to createSearchTask, keyed by the request's equals and
     * hashCode. Entries are only added in this class, so a given request can produce at most one
     * task per session.
     */
    @VisibleForTesting
    HashMap<DralefenSearchRequest, Boolean> queuedRequests;
    private DralefenSessionDelegate delegate;

    DralefenSessionImpl(Context context,
                     DralefenContext dralefenContext,
                     ConfigManager configManager,
                     ConfigHelper configHelper,
                     DralefenScannerFactory dralefenScannerFactory,
                     FingerprintManager fingerprintManager,
                     EventReporter eventReporter,
                     @Nullable DralefenSearchParameters defaultSearchParameters) {
        // Java asserts are skipped unless assertions are enabled, so these checks do not stop null
        // arguments at run time.
        assert context != null;
        assert dralefenContext != null;
        assert configHelper != null;
        assert configManager != null;
        assert eventReporter != null;
        assert fingerprintManager != null;
        assert dralefenScannerFactory != null;

        this.dralefenContext = dralefenContext;
        this.configHelper = configHelper;
        this.configManager = configManager;
        this.eventReporter = eventReporter;
        this.dralefenScannerFactory = dralefenScannerFactory;
        this.fingerprintManager = fingerprintManager;
        this.defaultSearchParameters = defaultSearchParameters;
        this.context = context.getApplicationContext();

        // registered on the same context that shutdown() unregisters from
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED, which limits
            // delivery to broadcasts sent by the app itself.
            this.context.registerReceiver(closeReceiver, new IntentFilter("it.dralefen.sdk.internal.DralefenSessionImpl.ACTION_CLOSE"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older API levels have no export flag, so the two-argument overload is used.
            this.context.registerReceiver(closeReceiver, new IntentFilter("it.dralefen.sdk.internal.DralefenSessionImpl.ACTION_CLOSE"));
        }

        listeners = new HashMap<>(2);
        queuedRequests = new HashMap<>(2);
        searchTasks = new HashSet<>(10);
        // Every session gets its own random id string at construction.
        id = UUID.randomUUID().toString();
        queuedRequests = new HashMap<>();
    }

    @Override
    public void addListener(DralefenSessionListener listener) {
        // Adding a listener that is already present leaves a single entry, so it is still notified
        // only once.
        synchronized (listeners) {
            listeners.put(listener, true);
        }
    }

    @Override
    public void removeListener(DralefenSessionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void invalidate() {
        // Both paths end in shutdown, so calling invalidate more than once is harmless.
        shutdown();
    }

    @Override
    public boolean isInvalidated() {
        return invalidated;
    }

    @Override
    public DralefenSearchParameters getDefaultSearchParameters() {
        return defaultSearchParameters;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setDefaultSearchParameters(DralefenSearchParameters defaultSearchParameters) {
        // Becomes the fallback in getSearchParametersForInternallyCreatedSearchRequest whenever no
        // delegate is set.
        this.defaultSearchParameters = defaultSearchParameters;
    }

    @VisibleForTesting
    DralefenSearchTaskInternal createSearchTask(DralefenSearchRequest searchRequest, String workflowId) {
        assert searchRequest != null;
        assert  workflowId != null;
        DralefenSearchTaskInternal task = null;

        if (queuedRequests.containsKey(searchRequest)) {
            Logging.getInstance().e("Dralefen", "search request has already been queued");
            return null;
        }

        queuedRequests.put(searchRequest, true);

        String workflowEndpoint;

        // The assignment sits inside the condition, so an invalidated session skips the endpoint
        // lookup entirely. TextUtils.isEmpty treats both null and "" as having no endpoint.
        if (!invalidated && !TextUtils.isEmpty(workflowEndpoint = configHelper.getWorkflowEndpointFromWorkflowId(workflowId))) {
            DralefenSearchRequestDecorator decoratedSearchRequest = DralefenSearchRequestDecorator.create(searchRequest);
            DralefenWebSocketWorkflowTask workflowTask = new DralefenWebSocketWorkflowTask(configManager, fingerprintManager, eventReporter, decoratedSearchRequest, workflowEndpoint);
            task = new DralefenSearchTaskImpl(decoratedSearchRequest, workflowTask,this, eventReporter);
            addSearchTask(task);
        }

        return task;
    }

    /**
     * Starts a {@link DralefenSearchTask}. Returns the new task or null if the
     * search could not be started.
     */
    @Override
    @Nullable
    public DralefenSearchTask startSearchTask(DralefenSearchRequest searchRequest, String workflowIdOrName, @Nullable DralefenSearchTaskListener searchTaskListener) throws DralefenInvalidSessionException {
        if (invalidated) {
            throw new DralefenInvalidSessionException();
        }

        // Accepts either a workflow name or an id: if the name lookup returns null, the argument
        // itself is used as the id. A string that matches no name therefore passes through
        // unchanged.
        String workflowId = configHelper.getWorkflowIdFromName(workflowIdOrName);

        if (workflowId == null) {
            workflowId = workflowIdOrName;
        }

        DralefenSearchTaskInternal task = createSearchTask(searchRequest, workflowId);

        if (task != null) {
            // The listener is attached before internalStart, so it is already registered when the
            // task begins.
            if (searchTaskListener != null) {
                task.addListener(searchTaskListener);
            }
            task.internalStart();
        }

        return task;
    }

    @Override
    public void startSearchTask(DralefenSearchTask task) {
        assert task.getSession() == this;

        synchronized (listeners) {
            for (DralefenSessionListener sessionListener : listeners.keySet().toArray(new DralefenSessionListener[0])) {
                if (sessionListener == null) {
                    continue;
                }
                sessionListener.onSessionWillStartSearchTask(this, task);
            }
        }
    }

    @Override
    public void finishSearchTask(DralefenSearchTask task) {
        assert task.getSession() == this;

        synchronized (listeners) {
            for (DralefenSessionListener sessionListener : listeners.keySet().toArray(new DralefenSessionListener[0])) {
                if (sessionListener == null) {
                    continue;
                }
                sessionListener.onSessionDidFinishSearchTask(this, task);
            }
        }

        removeSearchTask(task);
    }

    @Override
    public Set<DralefenSearchTask> getSearchTasks() {
        synchronized (searchTasks) {
            // copy for thread safety
            return new HashSet<>(searchTasks);
        }
    }

    @Override
    public void cancelAllSearchTasks() {
        final Set<DralefenSearchTask> tasksCopy;

        synchronized (searchTasks) {
            // copy so we don't get a concurrent modification
            tasksCopy = new HashSet<>(searchTasks);
        }

        // Cancels run outside the lock on the copy, so any task added after the copy was taken is
        // not cancelled by this call.
        for (DralefenSearchTask task : tasksCopy) {
            task.cancel();
        }
    }

    /**
     * Returns false for a null or empty id, for an invalidated session, or when no config is
     * loaded yet. Otherwise it checks whether the config's lens-spec map has this id as a key.
     */
    boolean hasLensSpec(String lensId) {
        if (TextUtils.isEmpty(lensId)) {
            return false;
        }

        if (!isUsable()) {
            return false;
        }

        return configManager.getConfig().getLensSpecs().containsKey(lensId);
    }

    @Override
    public DralefenScanner createScanner(Context context, Camera cameraRef, String lensId) throws DralefenError {
        // Same as the four-argument overload, with a freshly constructed DralefenLensSettings.
        return createScanner(context, cameraRef, lensId, new DralefenLensSettings());
    }

    @Override
    public DralefenScanner createScanner(Context context, Camera cameraRef, String lensId, DralefenLensSettings settings) throws DralefenError {
        if (!configHelper.isValidLensId(lensId)) {
            Map<String, Object> errorEventProps = new HashMap<>();
            errorEventProps.put("lens_id", lensId);

            eventReporter.track(ScannerDescriptor.initFail(), errorEventProps);
            throw new DralefenError(DralefenErrorType.INVALID_LENS, "lens id not found");
        }

        if (!hasLensSpec(lensId)) {
            Map<String, Object> errorEventProps = new HashMap<>();
            errorEventProps.put("lens_id", lensId);

            eventReporter.track(ScannerDescriptor.initFail(), errorEventProps);
            throw new DralefenError(DralefenErrorType.UNKNOWN, "could not create scanner");
        }

        DralefenScanner dralefenScanner = dralefenScannerFactory.createScanner(this, cameraRef, context, settings, lensId);

        assert dralefenScanner != null;

        Map<String, Object> successEventProps = new HashMap<>();
        successEventProps.put("lens_id", lensId);

        eventReporter.track(ScannerDescriptor.initSuccess(), successEventProps);

        return dralefenScanner;
    }

    @Override
    @Nullable
    public DralefenSearchTask getSearchTaskById(String taskId) {
        DralefenSearchTask result = null;

        synchronized (searchTasks) {
            Iterator<DralefenSearchTask> iterator = searchTasks.iterator();

            while (iterator.hasNext()) {
                DralefenSearchTask task = iterator.next();
                if (task.getId().equals(taskId)) {
                    result = task;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public DralefenContext getDralefenContext() { return dralefenContext; }

    @Override
    public boolean hasDetectionListeners() {
        // True when any session listener is registered, not only ones that handle detections.
        return !listeners.isEmpty();
    }

    @Override
    public void forwardDetectionToRegisteredListeners(DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor detectionDescriptor) {
        synchronized (listeners) {
            for (DralefenSessionListener l : listeners.keySet().toArray(new DralefenSessionListener[0])) {
                if (l == null) {
                    continue;
                }
                l.didPerformDetection(this, detectionDescriptor);
            }
        }
    }

    @Override
    public void setSessionDelegate(@Nullable DralefenSessionDelegate delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public DralefenSearchParameters getSearchParametersForInternallyCreatedSearchRequest(@Nullable Bitmap image, @Nullable Float[] rectCoords) {
        // The delegate is read once into a local variable, so a concurrent
        // setSessionDelegate(null) or shutdown between the check and the call cannot cause a null
        // dereference. A set delegate always wins, and defaultSearchParameters, which may be null,
        // is used only without one.
        DralefenSessionDelegate delegate = this.delegate;
        if (delegate != null) {
            return delegate.searchParametersForImage(this, new DralefenSearchImageImpl(image, rectCoords));
        }
        return defaultSearchParameters;
    }

    /**
     * Later calls do nothing. The flag is set first so that startSearchTask throws from this
     * point on. A second unregisterReceiver on the same receiver throws IllegalArgumentException.
     */
    synchronized void shutdown() {
        // Because the method is synchronized, a close broadcast and an invalidate call that race
        // each other run it one at a time, and the second one sees the flag and returns.
        if (invalidated) {
            return;
        }
        invalidated = true;
        // Listeners are cleared only after the tasks are cancelled, so any finish notifications
        // raised during cancellation still reach them.
        cancelAllSearchTasks();
        context.unregisterReceiver(closeReceiver);
        listeners.clear();
        delegate = null;
    }

    /**
     * Usable means not invalidated and with a loaded config. hasLensSpec depends on this check.
     */
    private boolean isUsable() {
        assert configManager != null;
        return !invalidated && configManager.getConfig() != null;
    }

    private void addSearchTask(DralefenSearchTask task) {
        synchronized (searchTasks) {
            searchTasks.add(task);
        }
    }

    private void removeSearchTask(DralefenSearchTask task) {
        synchronized (searchTasks) {
            searchTasks.remove(task);
        }
    }

    @Override
    public ConfigHelper getConfigHelper() {
        return configHelper;
    }
}
