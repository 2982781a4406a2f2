/*
 * Immutable value holding a sound volume and vibration settings, with equals, hashCode and
 * toString over all four fields.
 */
package app.keyboard.ui;

public final class KeyboardFeedbackProfile {

    public final float soundVolume;

    public final int vibrationAmplitude;

    public final long vibrationDurationMillis;

    public final long fallbackVibrationDurationMillis;

    /**
     * Arguments come in a different order from the fields: vibration duration, amplitude, fallback
     * duration, then volume. The two long durations can be swapped at a call site without a
     * compile error.
     */
    public KeyboardFeedbackProfile(long vibrationDurationMillis, int vibrationAmplitude, long fallbackVibrationDurationMillis, float soundVolume) {
        this.soundVolume = soundVolume;
        this.vibrationAmplitude = vibrationAmplitude;
        this.vibrationDurationMillis = vibrationDurationMillis;
        this.fallbackVibrationDurationMillis = fallbackVibrationDurationMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardFeedbackProfile)) {
            return false;
        }
        KeyboardFeedbackProfile other = (KeyboardFeedbackProfile) obj;
        // Float.compare makes NaN volumes equal to each other and keeps 0.0f apart from -0.0f,
        // which stays consistent with Float.hashCode.
        return Float.compare(this.soundVolume, other.soundVolume) == 0 && this.vibrationAmplitude == other.vibrationAmplitude && this.vibrationDurationMillis == other.vibrationDurationMillis && this.fallbackVibrationDurationMillis == other.fallbackVibrationDurationMillis;
    }

    @Override
    public final int hashCode() {
        // Folds volume, amplitude, duration and fallback in that order with multiplier 31.
        // Example: volume 0.0f, amplitude 2 and both durations 0 give (2 * 31) * 31 = 1922.
        return Long.hashCode(this.fallbackVibrationDurationMillis) + (Long.hashCode(this.vibrationDurationMillis) + (this.vibrationAmplitude + Float.hashCode(this.soundVolume) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        float volume = this.soundVolume;
        int amplitude = this.vibrationAmplitude;
        long duration = this.vibrationDurationMillis;
        long fallbackDuration = this.fallbackVibrationDurationMillis;
        StringBuilder sb = new StringBuilder();
        sb.append("KeyboardFeedbackProfile(soundVolume=");
        sb.append(volume);
        sb.append(", vibrationAmplitude=");
        sb.append(amplitude);
        sb.append(", vibrationDurationMillis=");
        sb.append(duration);
        sb.append(", fallbackVibrationDurationMillis=");
        sb.append(fallbackDuration);
        sb.append(")");
        return sb.toString();
    }
}
