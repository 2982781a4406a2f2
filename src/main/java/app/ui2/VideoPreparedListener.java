/*
 * Reacts to a prepared video by honouring a stop request, clearing the loading state, restoring a
 * saved position, and starting playback once. Playback starts at once only when the lifecycle is
 * at least STARTED, otherwise pendingStart is set. All flags are Compose state values shared with
 * the surrounding UI.
 */
package app.ui2;

import android.media.MediaPlayer;
import android.widget.VideoView;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;
    public final Lifecycle lifecycle;
    public final MutableState stopRequested;
    public final MutableState loading;
    public final MutableIntState seekPosition;
    public final MutableState autoPlayed;
    public final MutableState pendingStart;

    public VideoPreparedListener(VideoView videoView, Lifecycle lifecycle, MutableState stopRequested, MutableState loading, MutableIntState seekPosition, MutableState autoPlayed, MutableState pendingStart) {
        this.videoView = videoView;
        this.lifecycle = lifecycle;
        this.stopRequested = stopRequested;
        this.loading = loading;
        this.seekPosition = seekPosition;
        this.autoPlayed = autoPlayed;
        this.pendingStart = pendingStart;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // Checked first so a stop requested while preparing wins: playback stops and loading stays
        // as it was. The Boolean cast requires this state to hold a non-null Boolean.
        if ((Boolean) this.stopRequested.getValue()) {
            this.videoView.stopPlayback();
            return;
        }
        this.loading.setValue(false);
        // Zero means no saved position; for example, a stored 5000 resumes at 5000 ms, while 0
        // plays from the start.
        if (this.seekPosition.getIntValue() > 0) {
            this.videoView.seekTo(this.seekPosition.getIntValue());
        }
        // autoPlayed limits the automatic start to the first preparation; later preparations only
        // clear loading and seek.
        if (!(Boolean) this.autoPlayed.getValue()) {
            this.autoPlayed.setValue(true);
            if (this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                this.videoView.start();
            } else {
                // When the lifecycle is below STARTED, the start is deferred by raising
                // pendingStart instead of playing in the background.
                this.pendingStart.setValue(true);
            }
        }
    }
}
