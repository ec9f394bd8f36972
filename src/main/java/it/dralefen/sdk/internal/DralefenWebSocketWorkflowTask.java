/*
 * Runs one search workflow over a WebSocket. start may first encode the request bitmap, then
 * connect opens the socket asynchronously, onConnected sends a single request built from the
 * decorated search request, and each text message is parsed and routed to the listener. A
 * 30-second timer fails the task if the server goes quiet; it is restarted after the request is
 * sent and after every message. Per-message results, success and server-reported errors are posted
 * to the main thread through handler, while socket-level errors call the listener directly from
 * the socket callback. cancel sets a volatile flag and disconnects, so a handshake that completes
 * afterwards is closed in onConnected.
 */
package it.dralefen.sdk.internal;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@VisibleForTesting(
        otherwise = VisibleForTesting.PACKAGE_PRIVATE
)
public class DralefenWebSocketWorkflowTask extends WebSocketAdapter implements OnEncodingCompleteListener, DralefenWorkflowTask {

    private static final String TAG = "Dralefen.Workflow";
    private final DralefenSearchRequestDecorator searchRequestDecorator;

    /**
     * Set by start and read by every callback, each of which null-checks it before reporting.
     */
    @VisibleForTesting
    DralefenWorkflowTaskListener listener;

    /**
     * Assigned by connect and dropped by disconnect when it was open; onConnected sends the
     * request through this field.
     */
    @VisibleForTesting
    WebSocket socket;

    /**
     * Volatile because cancel may run on one thread while onConnected reads it on the socket's
     * connect thread; start resets it so the task can be run again.
     */
    private volatile boolean cancelled;

    // Fails the workflow if no message arrives within the timeout window
    @VisibleForTesting
    final CountDownTimer timeoutTimer = new CountDownTimer(30_000, 10_000) {
        // Ticks every 10 seconds do nothing; only the end of the 30-second window matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Cancelling first closes the socket before the listener hears WORKFLOW_TIMEOUT.
            DralefenWebSocketWorkflowTask.this.cancel();
            if (listener != null){
                listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_TIMEOUT));
            }
        }
    };
    private final ConfigManager configManager;
    private final FingerprintManager fingerprintManager;
    /**
     * Encoded image from onEncodingComplete; it stays null when the request has no bitmap, and
     * onConnected passes whatever it holds into the request.
     */
    private String imageBytes;
    private final EventReporter eventReporter;
    private final String webSocketUrl;
    /**
     * Built on the main looper; handleWorkflowMessage posts its listener calls through it so they
     * run on the main thread.
     */
    @VisibleForTesting
    DralefenHandler handler;

    /**
     * The asserts fire only when assertions are enabled; without them, null arguments are stored
     * as given.
     */
    DralefenWebSocketWorkflowTask(ConfigManager configManager,
                               FingerprintManager fingerprintManager,
                               EventReporter eventReporter,
                               DralefenSearchRequestDecorator searchRequestDecorator,
                               String webSocketUrl) {

        assert configManager != null;
        assert fingerprintManager != null;
        assert eventReporter != null;
        assert searchRequestDecorator != null;
        assert webSocketUrl != null;

        this.configManager = configManager;
        this.fingerprintManager = fingerprintManager;
        this.eventReporter = eventReporter;
        this.searchRequestDecorator = searchRequestDecorator;
        this.webSocketUrl = webSocketUrl;
        this.handler = new DralefenHandler(new Handler(Looper.getMainLooper()));
    }

    /**
     * The flag is set before disconnecting, so an onConnected that races with cancel sees it and
     * closes the new socket instead of sending the request.
     */
    @Override
    public void cancel() {
        Logging.getInstance().d(TAG, "cancel");
        cancelled = true;
        disconnect();
    }

    /**
     * When the request carries a bitmap, connecting is deferred to onEncodingComplete; otherwise
     * the socket opens at once. The listener is stored before encoding begins, so onEncodingError
     * can report to it.
     */
    @Override
    public void start(DralefenWorkflowTaskListener listener) {
        Logging.getInstance().d(TAG, "start");
        this.listener = listener;
        cancelled = false;

        boolean isBitmapEncoding = startBitmapEncoding();

        if (!isBitmapEncoding) {
            connect();
        }
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        Logging.getInstance().d(TAG, "onConnected");
        // Without this check, a handshake that finishes after cancel would still send the request.
        if (cancelled) {
            websocket.disconnect();
            return;
        }

        // Anchor, locale, demo flag, image URL and options come from the wrapped request, the job
        // id comes from the decorator, and imageBytes comes from the encoding step.
        String messageText = new WorkflowRequest.Builder()
                .setAnchor(searchRequestDecorator.getRequest().getAnchor())
                .setCountryCode(searchRequestDecorator.getRequest().getCountryCode())
                .setFingerprint(fingerprintManager.getFingerprint())
                .setDemoMode(searchRequestDecorator.getRequest().isDemoMode())
                .setImageBytes(imageBytes)
                .setImageUrl(searchRequestDecorator.getRequest().getImageUrl())
                .setLanguageCode(searchRequestDecorator.getRequest().getLanguageCode())
                .setWorkflowOptions(searchRequestDecorator.getRequest().getWorkflowOptions())
                .setJobId(searchRequestDecorator.getRequestId())
                .build()
                .toString();
        socket.sendText(messageText);
        // The 30-second window starts only once the request is out, so time spent in the handshake
        // is not counted.
        restartTimeout();
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        Logging.getInstance().d(TAG, "onDisconnected");
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {
        // The text is pretty-printed with 4-space indentation for the log only;
        // handleWorkflowMessage parses the raw text again on its own.
        Logging.getInstance().d(TAG, "onTextMessage: "
                + (text != null ? new JSONObject(text).toString(4) : "null"));
        handleWorkflowMessage(text);
    }

    /**
     * A failed connection maps to WEB_SOCKET_CONNECTION. Every other specific socket error below maps to
     * WORKFLOW_OPERATION_FAILED, and each one also tracks a request-error event. onError only stops the timer.
     */
    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        Logging.getInstance().e(TAG, "onConnectError", exception);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WEB_SOCKET_CONNECTION));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        Logging.getInstance().e(TAG, "onError", cause);

        // The library follows this with a specific error callback, which reports the failure.
        cancelTimeout();
    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
        Logging.getInstance().e(TAG, "onFrameError", cause);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
        Logging.getInstance().e(TAG, "onMessageError", cause);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {
        Logging.getInstance().e(TAG, "onMessageDecompressionError", cause);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {
        Logging.getInstance().e(TAG, "onTextMessageError", cause);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
        Logging.getInstance().e(TAG, "onSendError", cause);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {
        Logging.getInstance().e(TAG, "onUnexpectedError", cause);

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    /**
     * The library calls this when one of this adapter's own callbacks throws. Like onError, it
     * stops the timer, so no WORKFLOW_TIMEOUT follows the failure reported here.
     */
    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {
        Logging.getInstance().d(TAG, "onHandleCallbackError: " + cause.getMessage());
        cancelTimeout();

        if (listener != null) {
            listener.onFailure(DralefenWebSocketWorkflowTask.this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
        }

        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    /**
     * Continues the path that start deferred: the encoded image is stored for onConnected, and
     * only then is the socket opened.
     */
    @Override
    public void onEncodingComplete(String imageBytes) {
        Logging.getInstance().d(TAG, "onEncodingComplete");
        this.imageBytes = imageBytes;
        connect();
    }

    /**
     * Ends the workflow before any connection is made, so there is no socket or timer to clean up.
     */
    @Override
    public void onEncodingError() {
        Logging.getInstance().d(TAG, "onEncodingError");
        if (listener != null) {
            listener.onFailure(this, buildErrorList(DralefenErrorType.IMAGE_PROCESSING));
        }
        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
    }

    /**
     * Stops the timer on every call; the socket is closed and dropped only while it reports itself
     * open.
     */
    @VisibleForTesting
    void disconnect() {
        cancelTimeout();
        if (socket != null && socket.isOpen()) {
            socket.disconnect();
            socket = null;
        }
    }

    /**
     * Every arriving message pushes the timeout back 30 seconds, even one that is then ignored.
     * Errors and the message are parsed from the same text, and a message whose msg_type is
     * missing or empty is dropped.
     */
    @VisibleForTesting
    void handleWorkflowMessage(String text) {
        restartTimeout();

        final List<DralefenError> errors = new ErrorsDeserializer().parseErrorsFromString(text);
        final DralefenWorkflowTaskMessage message = new DralefenWorkflowTaskMessageDeserializer().parse(text);

        if (!TextUtils.isEmpty(message.getMsgType())) {
            Logging.getInstance().d(TAG, "handleWorkflowMessage: " + message.getMsgType());

            // Computed before posting so the runnable captures a final value; a null or empty
            // error list counts as success.
            final boolean hasErrors = errors != null && errors.size() > 0;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A reported error ends the workflow: the listener gets the server's own
                    // errors, then the socket closes and an error event is tracked.
                    if (hasErrors) {
                        // Error case
                        if (listener != null) {
                            listener.onFailure(DralefenWebSocketWorkflowTask.this, errors);
                        }
                        disconnect();
                        eventReporter.track(WorkflowRequestDescriptor.workflowRequestError());
                    } else {
                        // Success case
                        if (listener != null) {
                            // Every error-free message reaches onMessageReceived, including the
                            // final workflow-executed one.
                            listener.onMessageReceived(DralefenWebSocketWorkflowTask.this, message);
                        }

                        // Only the workflow-executed type ends the workflow successfully. The
                        // socket is closed before onSuccess; any other type leaves the connection
                        // and the timer running.
                        if (message.getMsgType().equals("workflow-executed")) {
                            disconnect();

                            if (listener != null) {
                                listener.onSuccess(DralefenWebSocketWorkflowTask.this);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when an encoding task was started for the request's bitmap, in which case
     * onEncodingComplete or onEncodingError continues the flow; false tells start to connect now.
     */
    private boolean startBitmapEncoding() {

        if (searchRequestDecorator.getRequest().getBitmap() == null) {
            return false;
        }

        new BitmapEncodingTask(
                searchRequestDecorator.getRequest().getBitmap(),
                new BitmapUtils(),
                this
        ).runEncoding();

        return true;
    }

    /**
     * connectAsynchronously returns before the handshake ends, and the outcome arrives later in
     * onConnected or onConnectError. The queued event is tracked only when socket creation
     * succeeded; a failure here reports WORKFLOW_OPERATION_FAILED but tracks no error event.
     */
    private void connect() {
        try {
            socket = new WebSocketFactory()
                    .createSocket(webSocketUrl)
                    .addListener(this)
                    .connectAsynchronously();

            eventReporter.track(WorkflowRequestDescriptor.workflowRequestQueued());
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(this, buildErrorList(DralefenErrorType.WORKFLOW_OPERATION_FAILED));
            }
        }
    }

    /**
     * A null type yields an empty list rather than a list holding a null entry.
     */
    private List<DralefenError> buildErrorList(DralefenErrorType errorType) {
        List<DralefenError> errors = new ArrayList<>();
        if (errorType != null) {
            errors.add(new DralefenError(errorType));
        }
        return errors;
    }

    @VisibleForTesting
    void cancelTimeout() {
        timeoutTimer.cancel();
    }

    @VisibleForTesting
    void restartTimeout() {
        // Cancelling first discards the running countdown so the window starts over. For example,
        // a message arriving 25 seconds after the request moves the deadline to 55 seconds after
        // the request.
        timeoutTimer.cancel();
        timeoutTimer.start();
    }
}
