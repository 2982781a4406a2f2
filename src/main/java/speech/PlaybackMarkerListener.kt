/*
 * Adapts AudioTrack position callbacks to one lambda: marker events call onMarker, and periodic
 * notifications do nothing.
 */
package speech

import android.media.AudioTrack

class PlaybackMarkerListener(
    val onMarker: () -> Unit
) : AudioTrack.OnPlaybackPositionUpdateListener {
    override fun onMarkerReached(track: AudioTrack) = onMarker()
    override fun onPeriodicNotification(track: AudioTrack) = Unit
}
