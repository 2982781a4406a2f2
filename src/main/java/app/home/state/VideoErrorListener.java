/*
 * Error listener that, on the first error it sees, sets hasError, clears playing and ready, calls
 * the current error callback with true, and stops playback.
 */
package app.home.state;

public final class VideoErrorListener implements android.media.MediaPlayer.OnErrorListener {
    @Override public final boolean onError(android.media.MediaPlayer mediaPlayer, int type, int error) {
        // The hasError check means errors after the first do nothing except return true.
        if (!VoiceReadingComposables.getFlag(hasError)) {
            hasError.setValue(true);
            VoiceReadingComposables.setFlagValue(playing, false);
            VoiceReadingComposables.setFlag(ready, false);
            ((kotlin.jvm.functions.Function1) onErrorCallback.getValue()).invoke(true);
            videoView.stopPlayback();
        }
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called for it.
        return true;
    }
    public final android.widget.VideoView videoView;
    public final androidx.compose.runtime.MutableState hasError;
    public final androidx.compose.runtime.MutableState playing;
    public final androidx.compose.runtime.MutableState ready;
    public final androidx.compose.runtime.State onErrorCallback;
    public VideoErrorListener(android.widget.VideoView videoView, androidx.compose.runtime.MutableState hasError, androidx.compose.runtime.MutableState playing, androidx.compose.runtime.MutableState ready, androidx.compose.runtime.State onErrorCallback) {
        this.videoView = videoView;
        this.hasError = hasError;
        this.playing = playing;
        this.ready = ready;
        this.onErrorCallback = onErrorCallback;
    }
}
