/*
 * Reacts once a video view's media is ready. Unless the prepared state is already true, it sets
 * playing to true, turns on looping at full volume, and starts playback only while the lifecycle
 * is at least RESUMED. Otherwise it pauses the video.
 */
package app.ui3;

import android.media.MediaPlayer;
import android.widget.VideoView;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Lifecycle lifecycle;
    public final MutableState playing;
    public final MutableState prepared;
    public final VideoView videoView;

    public VideoPreparedListener(Lifecycle lifecycle, VideoView videoView, MutableState mutableState, MutableState mutableState2) {
        this.lifecycle = lifecycle;
        this.videoView = videoView;
        this.prepared = mutableState;
        this.playing = mutableState2;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Once prepared reads true, later prepare events change nothing.
        if (((Boolean) this.prepared.getValue()).booleanValue()) {
            return;
        }
        this.playing.setValue(Boolean.TRUE);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(1.0f, 1.0f);
        // Playback starts only while the screen is resumed; in any earlier state the view is
        // paused instead.
        if (this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            this.videoView.start();
        } else {
            this.videoView.pause();
        }
    }
}
