/*
 * Connects a TextureView's surface to the MediaPlayerController and reacts to each drawn frame.
 * When the texture becomes available it is wrapped in a Surface for the player. On destruction the
 * surface is detached only if the player still holds it, and is then released.
 */
package app.member

import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.TextureView
import app.ime.util2.logDebug

class VideoSurfaceListener(
    private val player: MediaPlayerController
) : TextureView.SurfaceTextureListener {
    private var surface: Surface? = null

    override fun onSurfaceTextureAvailable(
        texture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        val newSurface = Surface(texture)
        player.onSurfaceChanged(newSurface)
        surface = newSurface
    }

    override fun onSurfaceTextureSizeChanged(
        texture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        val current = surface
        // The identity check keeps a surface the player has since switched to from being cleared.
        if (player.surface === current) {
            player.onSurfaceChanged(null)
        }
        surface = null
        current?.release()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        val current = surface
        // Frame handling runs only while the player is prepared, active, playing and drawing to
        // this same surface.
        if (player.isPrepared && !player.released && player.playing && !player.preparing && player.active && current != null && current === player.surface) {
            val focusState = player.focusState
            if (!focusState.granted) {
                focusState.granted = true
                focusState.pending = true
            }
            focusState.requested = true
            player.restoringPosition = false
            // showCover is set once, so "First frame" is logged only on the first qualifying
            // frame.
            if (!player.showCover.value) {
                player.showCover.value = true
                logDebug("First frame")
            }
            // Level 3 is Log.DEBUG; position logging is throttled through player.timestamp to at
            // most one line per 1000ms.
            if (Log.isLoggable("MemberPromoVideo", 3)) {
                val now = SystemClock.uptimeMillis()
                if (now - player.timestamp >= 1000L) {
                    player.timestamp = now
                    // runCatching turns a throwing currentPosition into null, and a null
                    // mediaPlayer also gives null.
                    val position = runCatching { player.mediaPlayer?.currentPosition }
                    logDebug(
                        "event=frame position=${position.getOrNull()}"
                    )
                }
            }
        }
    }
}
