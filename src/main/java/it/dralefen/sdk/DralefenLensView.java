/*
 * Hosts a camera preview and a bloom image inflated from a layout, and connects them to a session
 * once init runs. init stores the session, lens id and options, injects the theme, gives the
 * preview a detector controller and builds a touch handler. Touches then pass through that handler
 * to the preview. Local detections come back through the controller to move and play the bloom.
 * The preview reports suspend and resume through a listener that sets this view's
 * isDetectionSuspended flag, which gates the bloom, and detaching from the window tears down touch
 * handling and the bloom callback.
 */
package it.dralefen.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.internal.LabsManager;
import it.dralefen.sdk.internal.LocalDetectorNotificationListener;
import it.dralefen.sdk.internal.OnDetectionStateChangeListener;
import it.dralefen.sdk.internal.SearchAnimationCompletionListener;
import it.dralefen.sdk.internal.DralefenCameraPreview;
import it.dralefen.sdk.internal.DralefenLensViewTouchHandler;
import it.dralefen.sdk.internal.DralefenLensViewTouchHandlerFactory;
import it.dralefen.sdk.internal.DralefenSessionInternal;
import it.dralefen.sdk.internal.DralefenTapToSearchCoordinationListener;
import it.dralefen.sdk.internal.DralefenTapToSearchCoordinatorFactory;
import it.dralefen.sdk.internal.DralefenThemeImpl;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.internal.lens.LocalDetectorNotificationController;

import java.util.HashMap;

/**
 * Hosts the camera preview inflated from dralefen_lens_view. Touch handling, detection bloom and
 * theming are wired only by init(), so a view that was never initialised shows the preview but
 * reacts to nothing.
 */
public class DralefenLensView extends RelativeLayout {
    private AnimatedVectorDrawableCompat bloomAnimation;
    protected DralefenCameraPreview cameraPreview;
    /**
     * Starts true in initView and changes only when the camera preview calls back through
     * DetectionStateChangeListener; resumeDetection and suspendDetection never set it themselves.
     */
    private boolean isDetectionSuspended;
    private String lensId;
    private HashMap<String, Object> options;

    protected SearchAnimationCompletionListener searchAnimCompletionListener;

    private DralefenSessionInternal session;


    public DralefenLensView(Context context) {
        super(context);
        initView();
        // Must follow initView, since the preview it looks up exists only once the layout has been
        // inflated into this view.
        onFinishInflate();
    }

    public DralefenLensView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

     public DralefenLensView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public DralefenLensView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Field initialisers run after super() and before each constructor body, so these listeners
     * already exist when initView registers onAttachStateChangeListener.
     */
    private final DetectionStateChangeListener onDetectionStateChangeListener = new DetectionStateChangeListener();
    private final TouchListener onTouchListener = new TouchListener();
    private final AttachStateChangeListener onAttachStateChangeListener = new AttachStateChangeListener();
    private final LocalDetectorNotificationListener localDetectorNotificationListener = new LocalDetectorNotificationListener() {
        @Override
        public void onDetection(int x, int y, int boundsWidth, int boundsHeight) {
            if (isDetectionSuspended) {
                return;
            }

            // Maps a point from the detector's bounds into view pixels with integer arithmetic;
            // for example x=320 in bounds 640 wide on a 1080-pixel-wide view gives 320*1080/640 =
            // 540. Both bounds must be non-zero.
            x = (x * getWidth()) / boundsWidth;
            y = (y * getHeight()) / boundsHeight;

            AppCompatImageView bloomView = findViewById(R.id.dralefenLensView_imageView_bloom);
            // Subtracting half the bloom's size centres it on the point, and a duration of 0 moves
            // it at once instead of animating the move.
            bloomView.animate().x(x - bloomView.getWidth() / 2).y(y - bloomView.getHeight() / 2).setDuration(0).start();
            bloomView.setVisibility(VISIBLE);
            bloomView.setImageDrawable(bloomAnimation);
            bloomAnimation.start();
        }
    };

    @DralefenInject
    public DralefenTheme theme;
    private DralefenLensViewTouchHandler touchHandler;
    private final DralefenTapToSearchCoordinationListener tapToSearchCoordinationListener = new DralefenTapToSearchCoordinationListener() {
        @Override
        public void onTouchCompleted(float touchX, float touchY) {
            // A touch the coordinator reports as completed is handed to the preview as a tap at
            // the same point.
            cameraPreview.handleTap(touchX, touchY);
        }
    };
    private Animatable2Compat.AnimationCallback bloomAnimationCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationStart(Drawable drawable) {
            findViewById(R.id.dralefenLensView_imageView_bloom).setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            // INVISIBLE hides the bloom while keeping it in the layout until the next detection
            // makes it visible again.
            findViewById(R.id.dralefenLensView_imageView_bloom).setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // cameraPreview is only looked up here, and getCameraControls(), init(), resume and
        // suspend all dereference it. A view built in code runs this from its constructor.
        cameraPreview = findViewById(R.id.dralefenLensView_dralefenCameraPreview);
        cameraPreview.setDetectionStateChangeListener(onDetectionStateChangeListener);
    }

    public DralefenCameraControls getCameraControls() {
        return cameraPreview;
    }

    public DralefenSession getSession() {
        return session;
    }

    public void init(DralefenSession session, String lensId) throws DralefenError {
        init(session, lensId, null);
    }

    /**
     * Throws INVALID_SESSION for a null session or one that is not DralefenSessionInternal. The steps
     * below depend on their order.
     */
    public void init(DralefenSession session, String lensId, @Nullable HashMap<String, Object> options) throws DralefenError {
        if (session == null) {
            throw new DralefenError(DralefenErrorType.INVALID_SESSION, "session is null");
        }

        if (session instanceof DralefenSessionInternal == false) {
            throw new DralefenError(DralefenErrorType.INVALID_SESSION, "unexpected session type");
        }

        this.lensId = lensId;
        this.options = options;
        this.session = (DralefenSessionInternal) session;

        // Injection fills theme, which the bloom tint below casts to DralefenThemeImpl, so it has
        // to come before that line.
        this.session.getDralefenContext().getInjector().inject(this);

        // The preview is initialised before resetTouchHandler because createTouchHandler asks it
        // whether the lens accepts tap events.
        cameraPreview.init((DralefenSessionInternal) session, lensId, createDetectorController(), options);

        // session and lensId are already assigned, so a handler is built here unless lensId was
        // null; options and searchAnimCompletionListener are read at this point.
        resetTouchHandler();

        // Every touch on this view is forwarded to touchHandler, when there is one, and consumed.
        setOnTouchListener(onTouchListener);

        // A new bloom drawable and callback registration are made on every init, which also
        // restores what a detach removed.
        bloomAnimation = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.dralefen_avd_bloom);
        bloomAnimation.registerAnimationCallback(bloomAnimationCallback);
        bloomAnimation.setColorFilter(((DralefenThemeImpl) theme).getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
    }

    protected void resetTouchHandler() {
        // Any previous handler is stopped first; if the view then lacks a session or lens id, no
        // new one is made and the stopped handler stays referenced.
        if (touchHandler != null) {
            touchHandler.stop();
        }

        if (isConfigured()==false) {
            return;
        }

        touchHandler = createTouchHandler();
        touchHandler.start(this);
    }

    public boolean isDetectionSuspended() {
        return isDetectionSuspended;
    }

    /**
     * Only forwards to the preview; isDetectionSuspended changes once the preview calls
     * onDetectionResumed.
     */
    public void resumeDetection() {
        cameraPreview.resumeDetection();
    }


    public void suspendDetection() {
        cameraPreview.suspendDetection();
    }


    private LocalDetectorNotificationController createDetectorController() {
        // Uses default lens settings and the local-detect sound resource, and routes detections to
        // localDetectorNotificationListener, which drives the bloom.
        LocalDetectorNotificationController localDetectorNotificationController = new LocalDetectorNotificationController(getContext(), R.raw.sound_local_detect, new DralefenLensSettings());
        localDetectorNotificationController.setLocalDetectorNotificationCallback(localDetectorNotificationListener);
        return localDetectorNotificationController;
    }


    private DralefenLensViewTouchHandler createTouchHandler() {
        // LabsManager reads the app's default shared preferences. searchAnimCompletionListener is
        // read when the handler is made, so a subclass assigning it later needs another
        // resetTouchHandler call.
        LabsManager labsManager = new LabsManager(PreferenceManager.getDefaultSharedPreferences(getContext()));
        DralefenTapToSearchCoordinatorFactory tapToSearchCoordinatorFactory = new DralefenTapToSearchCoordinatorFactory(labsManager);
        DralefenLensViewTouchHandlerFactory touchHandlerFactory = new DralefenLensViewTouchHandlerFactory(tapToSearchCoordinatorFactory);
        return touchHandlerFactory.create(session, cameraPreview, lensId, tapToSearchCoordinationListener, cameraPreview.doesLensAcceptTapEvents(), options, searchAnimCompletionListener);
    }


    private void initView() {
        // Detection counts as suspended until the preview reports a resume, so no bloom plays
        // before then.
        isDetectionSuspended = true;

        inflate(getContext(), R.layout.dralefen_lens_view, this);

        addOnAttachStateChangeListener(onAttachStateChangeListener);

        // Forces left-to-right layout regardless of the device locale.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private boolean isConfigured() {
        return (session!=null) && (lensId!=null);
    }

    private class AttachStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // onViewAttachedToWindow restores nothing, so after a detach, touch handling and the
            // bloom callback return only through another init call.
            setOnTouchListener(null);

            if (touchHandler != null) {
                touchHandler.stop();
            }

            if (bloomAnimation != null) {
                bloomAnimation.unregisterAnimationCallback(bloomAnimationCallback);
                bloomAnimation.stop();
            }
        }
    }

    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (touchHandler != null) {
                touchHandler.handleTouchEvent(motionEvent);
            }
            return true;
        }
    }

    private class DetectionStateChangeListener implements OnDetectionStateChangeListener {
        @Override
        public boolean isDetectionSuspended() {
            // Lets the preview read the flag this view keeps, while the two callbacks below are
            // the only writers besides initView.
            return DralefenLensView.this.isDetectionSuspended;
        }

        @Override
        public void onDetectionSuspended() {
            DralefenLensView.this.isDetectionSuspended = true;
        }

        @Override
        public void onDetectionResumed() {
            DralefenLensView.this.isDetectionSuspended = false;
        }
    }

}
