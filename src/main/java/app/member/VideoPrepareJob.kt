/*
 * Prepares a media player for a URL and suspends until it reports whether it is ready, reusing the
 * one shared player in AppUtils2 when that player already holds the same trimmed URL and has not
 * been released.
 */
package app.member

import app.action.AppUtils2
import app.ui3.UrlUtils
import kotlinx.coroutines.CancellationException

class VideoPrepareJob(val url: String) {
    var video: MediaPlayerController? = null

    suspend fun run(): Boolean {
        if (!UrlUtils.isValidUrl(url)) return false
        val cleanUrl = url.trim()
        AppUtils2.isInitialized = true
        var video = AppUtils2.sharedHolder?.takeIf { it.url == cleanUrl && !it.released }
        if (video == null) {
            // A mismatched shared player is released only if it cannot be recovered, and then the
            // new player replaces it.
            AppUtils2.sharedHolder?.takeIf { !it.canRecover }?.release()
            video = MediaPlayerController(cleanUrl).also { AppUtils2.sharedHolder = it }
        }
        this.video = video
        try {
            return video.ready.await()
        } catch (error: CancellationException) {
            // A cancelled preparation releases the player unless it can be recovered later
            if (!video.canRecover) {
                video.release()
                if (AppUtils2.sharedHolder === video) AppUtils2.sharedHolder = null
            }
            throw error
        }
    }
}
