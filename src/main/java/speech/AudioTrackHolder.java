package speech;

import android.media.AudioTrack;

/**
 * Wraps a single AudioTrack so it can be passed around as one object.
 */
public final class AudioTrackHolder {
    public final AudioTrack track;

    public AudioTrackHolder(AudioTrack audioTrack) {
        this.track = audioTrack;
    }
}
