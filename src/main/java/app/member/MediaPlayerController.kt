package app.member

import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CompletableDeferred

/**
 * The member page's promo video: one MediaPlayer for [url], prepared from the start, drawing on the
 * surface that VideoSurfaceListener hands in. It plays while the page is active and asked to play;
 * ready tells whether it prepared, and an error shows the page's retry placeholder.
 */
class MediaPlayerController(val url: String) {
    class FocusState {
        var granted = false
        var pending = false
        var requested = false
        var focused = false
        var abandoned = false
        var retries = 0
    }

    var mediaPlayer: MediaPlayer? = null
    var surface: Surface? = null
    var audioManager: AudioManager? = null
    val ready = CompletableDeferred<Boolean>()
    val focusState = FocusState()
    val showCover = mutableStateOf(false)
    val showPlaceholder = mutableStateOf(false)
    val videoRatio = mutableFloatStateOf(9f / 16f)
    var canRecover = false
    var released = false
    var isPrepared = false
    var preparing = false
    var playing = false
    var active = false
        private set
    var restoringPosition = false
    var recoverPosition: Int? = null
    var timestamp = 0L

    init {
        // A blank url is the page's "not configured" state, not a failure.
        if (url.isNotBlank()) {
            val player = MediaPlayer()
            mediaPlayer = player
            player.setOnPreparedListener { if (it === mediaPlayer && !released) onPrepared() }
            player.setOnErrorListener { it, _, _ -> if (it === mediaPlayer && !released) onError(); true }
            player.setOnVideoSizeChangedListener { _, width, height -> if (width > 0 && height > 0) videoRatio.floatValue = width.toFloat() / height }
            try {
                player.setDataSource(url)
                preparing = true
                player.prepareAsync()
            } catch (e: Exception) {
                onError()
            }
        }
    }

    private fun onPrepared() {
        preparing = false
        isPrepared = true
        recoverPosition?.let { mediaPlayer?.seekTo(it); recoverPosition = null }
        ready.complete(true)
        update()
    }

    /** Starts or pauses the player as the page's activity and the play request now say. */
    private fun update() {
        val player = mediaPlayer ?: return
        if (!isPrepared || released) return
        if (playing && active) {
            if (!player.isPlaying) player.start()
        } else if (player.isPlaying) {
            player.pause()
        }
    }

    fun play(autoPlay: Boolean) {
        playing = autoPlay
        setActive(true)
    }

    fun pause() {
        if (isPrepared && !released && mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
    }

    fun setActive(active: Boolean) {
        this.active = active
        update()
    }

    fun onSurfaceChanged(surface: Surface?) {
        this.surface = surface
        if (!released) mediaPlayer?.setSurface(surface)
    }

    fun onError() {
        showPlaceholder.value = true
        release()
    }

    fun release() {
        if (released) return
        released = true
        preparing = false
        isPrepared = false
        mediaPlayer?.release()
        mediaPlayer = null
        ready.complete(false)
    }
}
