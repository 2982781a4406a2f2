/*
 * Handles MediaPlayer errors by clearing the loading flag and setting the failed flag held in
 * Compose state.
 */
package app.ui2;

import android.media.MediaPlayer;

import androidx.compose.runtime.MutableState;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final MutableState loading;
    public final MutableState failed;

    public VideoErrorListener(MutableState loading, MutableState failed) {
        this.loading = loading;
        this.failed = failed;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        this.loading.setValue(false);
        this.failed.setValue(true);
        // Returning true tells MediaPlayer the error was handled, so no OnCompletionListener call
        // follows.
        return true;
    }
}
