/*
 * Holds an uploading layer's state. One part is a progress value that a java.util.Timer raises by
 * 0.1 every 300 ms while it is below 1. The other is a title that a repeating CountDownTimer
 * redraws with a growing number of trailing dots. startTimers and stopTimers bracket both timers,
 * and both observable properties are created lazily by their getters.
 */
package it.dralefen.sdk.internal;

import android.os.CountDownTimer;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class DralefenUploadingLayerViewModel extends DralefenBaseLayerViewModel {

    private float internalProgress = 0;

    private DralefenViewModelObservableProperty<Float> imageuploadProgress;
    private DralefenViewModelObservableProperty<String> title;

    private String layerTitle;

    private Timer fakeUploadTimer;
    private EllipsisTimer ellipsisTimer;

    DralefenViewModelObservableProperty<Float> getImageUploadProgress() {
        if (imageuploadProgress == null) {
            imageuploadProgress = new DralefenViewModelObservableProperty<>();
            // A newly created property starts at the current internalProgress, so a late caller
            // sees the progress made so far.
            imageuploadProgress.setValue(internalProgress);
        }
        return imageuploadProgress;
    }

    DralefenViewModelObservableProperty<String> getTitle() {
        if (title == null) {
            title = new DralefenViewModelObservableProperty<>();
        }
        return title;
    }

    void setLayerTitle(String layerTitle) {
        this.layerTitle = layerTitle;
        // This writes to the field without going through getTitle(), so getTitle() must have been
        // called first.
        title.setValue(layerTitle);
    }

    void startTimers() {
        fakeUploadTimer = new Timer();
        fakeUploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                advanceFakeProgress();
            }
        }, 0L, 300L);

        // Handler() binds to the calling thread's Looper. After 3000 ms it stops both timers, by
        // which point about ten progress steps have run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTimers();
            }
        }, 3000L);

        ellipsisTimer = new EllipsisTimer();
        ellipsisTimer.restart();
    }

    private void advanceFakeProgress() {
        // Ten steps of 0.1 from zero bring internalProgress to about 1, after which further ticks
        // change nothing.
        if (internalProgress < 1) {
            internalProgress += 0.1f;
            getImageUploadProgress().setValue(internalProgress);
        }
    }

    void stopTimers() {
        if (fakeUploadTimer != null) {
            fakeUploadTimer.cancel();
            fakeUploadTimer = null;
        }

        if (ellipsisTimer != null) {
            ellipsisTimer.cancel();
            ellipsisTimer = null;
        }
    }

    private final class EllipsisTimer extends CountDownTimer {
        private StringBuilder dots = new StringBuilder();
        private int dotCount;

        EllipsisTimer() {
            // Total of 2000 ms with a tick every 500 ms, so onFinish restarts the cycle roughly
            // every two seconds.
            super(2000, 500);
        }

        @Override
        public void onTick(long l) {
            // Each tick appends dotCount dots, so successive ticks show the title with 0, 1, 2,
            // then 3 dots before restart resets the count.
            for (int i = 0; i < dotCount; i++) {
                dots.append(".");
            }
            title.setValue(layerTitle + dots.toString());
            dots = new StringBuilder();
            dotCount++;
        }

        @Override
        public void onFinish() {
            // Restarting from onFinish makes the animation loop until cancel() is called through
            // stopTimers.
            restart();
        }

        private void restart() {
            cancel();
            dotCount = 0;
            start();
        }
    }
}
