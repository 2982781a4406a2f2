package app.home.state

import android.media.MediaPlayer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** The tutorial video played to its end: it counts as ended and starts from the beginning next time. */
class VideoCompletionListener(
    private val isPrepared: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val isAutoStopped: MutableState<Boolean>,
    private val resumePosition: MutableIntState,
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        setFlag(isPrepared, true)
        setFlagValue(isPlaying, false)
        setFlag(isAutoStopped, false)
        resumePosition.intValue = 0
    }
}
