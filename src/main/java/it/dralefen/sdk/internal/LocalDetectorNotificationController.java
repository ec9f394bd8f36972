/*
 * Plays a short notification sound, a vibration or both when the local detector reports, following
 * the lens configuration's sound and vibration flags. prepare builds a single-stream SoundPool and
 * starts loading the sound resource, and the load-complete callback marks it playable. play sounds
 * only once loading has finished, then queues a fresh load, and it vibrates independently of
 * sound. stop halts and releases the pool, so prepare must run again before sound can play.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;

import it.dralefen.sdk.DralefenLensConfiguration;

class LocalDetectorNotificationController implements SoundPool.OnLoadCompleteListener {
    private final Context context;
    private final AudioManager audioManager;
    private final Integer resId;
    private final DralefenLensConfiguration lensConfig;
    private final Vibrator vibrator;

    private SoundPool soundPool;
    private int soundId;
    private int streamId;

    private boolean loaded;

    LocalDetectorNotificationController(final Context context, final Integer resId, final DralefenLensConfiguration lensConfig) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.resId = resId;
        this.lensConfig = lensConfig;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
        // Marks the pool playable whatever the status value is, so a failed load still sets
        // loaded.
        loaded = true;
    }

    void prepare() {
        if (lensConfig.isSoundEnabled()) {
            // Lollipop and later use the attribute-based builder, while older releases fall back
            // to the deprecated stream-type constructor.
            soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? createSoundPool()
                    : createLegacySoundPool();
            soundPool.setOnLoadCompleteListener(this);
            loadSound();
        }
    }

    void play() {
        if (lensConfig.isSoundEnabled() && loaded && soundPool != null) {
            // The current notification-stream volume level is passed unchanged as both the left
            // and right volume.
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            streamId = soundPool.play(soundId, volume, volume, 1, 0, 1f);
            // After each playback the resource is loaded again and soundId is replaced, so the
            // next play uses the newer sample.
            loadSound();
        }

        if (lensConfig.isVibrationEnabled()) {
            vibrate();
        }
    }

    void stop() {
        if (soundPool != null) {
            // Clearing loaded and nulling the pool makes play skip sound until prepare builds a
            // new pool.
            loaded = false;
            soundPool.stop(streamId);
            soundPool.release();
            soundPool = null;
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private AudioAttributes createAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createSoundPool() {
        return new SoundPool.Builder()
                .setAudioAttributes(createAudioAttributes())
                .setMaxStreams(1)
                .build();
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacySoundPool() {
        return new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
    }

    private void loadSound() {
        if (context != null) {
            soundId = soundPool.load(context, resId, 1);
        }
    }

    @SuppressWarnings("deprecation")
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches vibrate once for 100 milliseconds.
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }
}
