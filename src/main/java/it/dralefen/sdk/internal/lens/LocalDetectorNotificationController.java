/*
 * Gives feedback for a local detection: a short sound from a single-stream SoundPool and a 100 ms
 * vibration, each gated by the lens settings. It can also report the detection's centre, mapped
 * for screen rotation, to a listener. init must run before any sound can play, because sound plays
 * only after the pool reports a completed load. release frees the pool.
 */
package it.dralefen.sdk.internal.lens;

import android.content.Context;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import it.dralefen.sdk.DralefenLensSettings;
import it.dralefen.sdk.internal.LocalDetectorNotificationListener;

public class LocalDetectorNotificationController implements SoundPool.OnLoadCompleteListener {

    private static final int MAX_STREAMS = 1;
    private static final int DURATION_MS_VIBRATE = 100;

    private final Vibrator vibrator;

    private LocalDetectorNotificationListener listener;

    private final Context context;
    private final AudioManager audioManager;
    private SoundPool soundPool;
    private final Integer resId;
    private boolean isReady;
    private int streamId;
    private int soundId;
    private final DralefenLensSettings lensSettings;

    public LocalDetectorNotificationController(Context context, Integer resId, DralefenLensSettings lensSettings) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.resId = resId;
        this.lensSettings = lensSettings;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Any completed load, whatever its status, marks the pool ready.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        isReady = true;
    }

    /**
     * Without sound enabled no pool is created, so playNotification can only vibrate.
     * SoundPool.Builder needs Lollipop; older versions use the deprecated constructor on the
     * notification stream.
     */
    public void init() {
        if (lensSettings.isSoundEnabled()) {
            soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? createSoundPool() : createLegacySoundPool();
            soundPool.setOnLoadCompleteListener(this);
            loadSound();
        }
    }

    public void playNotificationWithCallback(
            @Nullable PointF[] pointFs, int screenDirection, int height, int width) {

        // we want to play notification even if listener is not there yet
        playNotification();

        if ((pointFs != null) && (pointFs.length > 0) && (listener != null)) {
            // At 90 or 270 degrees the point axes are swapped before averaging. Example: corners
            // (0,0), (100,0), (100,50), (0,50) give centre (50,25) at 0 degrees; at 90 they give
            // (25,50), and then x becomes width - 25.
            boolean rotated = screenDirection % 180 != 0;

            float x = 0;
            float y = 0;
            for (PointF pointF : pointFs) {
                x += rotated ? (pointF.y) : (pointF.x);
                y += rotated ? (pointF.x) : (pointF.y);
            }
            x = x / pointFs.length;
            y = y / pointFs.length;

            // 90 mirrors x against width. 180 mirrors x against height and y against width (the
            // caller passes the frame's width as height). 0 and 270 leave the centre as is.
            switch (screenDirection % 360) {
                case 90:
                    x = width - x;
                    break;
                case 180:
                    x = height - x;
                    y = width - y;
                    break;
            }

            // The last two arguments are (width, height) when rotated and (height, width)
            // otherwise, matching the swapped axes.
            listener.onDetection((int) x, (int) y, (rotated ? width : height), (rotated ? height : width));
        }
    }

    /**
     * Plays the loaded sample at the notification stream volume, then loads the resource again,
     * which replaces soundId with a new sample. Vibration is independent of sound.
     */
    public void playNotification() {
        if (lensSettings.isSoundEnabled() && isReady && soundPool != null) {
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            streamId = soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            loadSound();
        }

        if (lensSettings.isVibrationEnabled()) {
            vibrate();
        }
    }

    /**
     * Stops the last played stream, releases the pool and clears the ready flag. No sound plays
     * until init runs again.
     */
    public void release() {
        if (soundPool != null) {
            isReady = false;
            soundPool.stop(streamId);
            soundPool.release();
            soundPool = null;
        }
    }

    public void setLocalDetectorNotificationCallback(LocalDetectorNotificationListener listener) {
        this.listener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AudioAttributes createAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createSoundPool() {
        return new SoundPool.Builder()
                .setAudioAttributes(createAudioAttributes())
                .setMaxStreams(MAX_STREAMS)
                .build();
    }

    private SoundPool createLegacySoundPool() {
        //noinspection deprecation
        return new SoundPool(MAX_STREAMS, AudioManager.STREAM_NOTIFICATION, 0);
    }

    /**
     * Only called once soundPool exists, from init and after each play.
     */
    private void loadSound() {
        if (context != null) {
            soundId = soundPool.load(context, resId, 1);
        }
    }

    /**
     * Android O and later take a one-shot VibrationEffect at default amplitude; earlier versions
     * use the millisecond overload.
     */
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS_VIBRATE, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(DURATION_MS_VIBRATE);
        }
    }
}
