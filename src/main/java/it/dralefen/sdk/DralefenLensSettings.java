package it.dralefen.sdk;

/**
 * How a lens reacts on the device: the score an image match needs to count, and whether a local
 * detection plays a sound or vibrates.
 */
public class DralefenLensSettings {

    private float detectionThreshold2d = 0.5f;
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;

    public float getDetectionThreshold2d() {
        return detectionThreshold2d;
    }

    public void setDetectionThreshold2d(float detectionThreshold2d) {
        this.detectionThreshold2d = detectionThreshold2d;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }
}
