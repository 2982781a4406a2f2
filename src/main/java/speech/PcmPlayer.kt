/*
 * Streams 16-bit PCM byte buffers into an AudioTrack and reports once when everything written has
 * been played. write accepts non-empty even-length buffers, starts the track if needed and counts
 * frames. armMarker places a notification marker at that count, or completes at once if the
 * playback head has already passed it. stopTrack closes the player and releases the track; if
 * writes are still running, endWrite releases it after the last one. When locks nest, the order is
 * writeLock, then trackLock, then stateLock.
 */
package speech

import android.media.AudioTrack

internal class PcmPlayer(
    private val track: AudioTrackHolder,
) {
    private val stateLock = Any()
    private val writeLock = Any()
    private val trackLock = Any()
    /**
     * Counts frames fully written, at two bytes each; this count becomes the marker position.
     */
    private var writtenFrames = 0L
    /**
     * Counts writes that were accepted but have not ended; release waits for this to reach zero.
     */
    private var activeWrites = 0
    /**
     * Once set, write refuses new buffers so the marker position cannot move.
     */
    private var markerSet = false
    private var completing = false
    private var completionListener: CompletionCallback? = null
    private var closed = false
    private var stopRequested = false
    private var released = false

    fun setCompletionListener(listener: CompletionCallback) {
        synchronized(stateLock) {
            // Throws once the player is closed. Marker callbacks are delivered on the handler
            // taken from the shared flow.
            check(!closed) { "PCM player is closed" }
            completionListener = listener
            track.track.setPlaybackPositionUpdateListener(
                PlaybackMarkerListener(::complete),
                SharedStateHolder.sharedFlow.value as android.os.Handler,
            )
        }
    }

    fun write(bytes: ByteArray): Boolean {
        val accepted = synchronized(stateLock) {
            // Odd lengths are rejected because frames are counted as two bytes. Acceptance raises
            // activeWrites, and the finally block below always lowers it again.
            if (closed || completing || markerSet || bytes.isEmpty() || bytes.size % 2 != 0) {
                false
            } else {
                activeWrites += 1
                true
            }
        }
        if (!accepted) return false

        return try {
            synchronized(writeLock) {
                val shouldPlay = synchronized(trackLock) {
                    synchronized(stateLock) {
                        // Rechecked after taking the locks, because another thread may have closed
                        // the player or armed the marker in between.
                        !closed && !completing && !markerSet
                    } && run {
                        if (track.track.playState != AudioTrack.PLAYSTATE_PLAYING) {
                            track.track.play()
                        }
                        true
                    }
                }
                if (!shouldPlay) {
                    return false
                }

                var offset = 0
                // A blocking write can still return less than was requested, so the loop resumes
                // from the returned count. A zero or negative result aborts and the buffer's
                // frames are not counted.
                while (offset < bytes.size) {
                    val shouldContinue = synchronized(stateLock) {
                        !closed && !completing
                    }
                    if (!shouldContinue) return false
                    val written = track.track.write(
                        bytes,
                        offset,
                        bytes.size - offset,
                        AudioTrack.WRITE_BLOCKING,
                    )
                    if (written <= 0) return false
                    offset += written
                }
                synchronized(stateLock) {
                    if (closed || completing) {
                        return false
                    }
                    // For example, a 4800-byte buffer adds 2400 frames.
                    writtenFrames += bytes.size.toLong() / 2L
                }
                true
            }
        } finally {
            endWrite()
        }
    }

    private fun endWrite() {
        val shouldRelease = synchronized(stateLock) {
            activeWrites -= 1
            // Releases only if stopTrack has already run and this was the last active write.
            // released flips in the same step, so the track is released at most once.
            closed && stopRequested && activeWrites == 0 && !released && true.also { released = true }
        }
        if (shouldRelease) {
            runCatching { track.track.release() }
        }
    }

    fun armMarker(): Boolean = synchronized(writeLock) {
        val boundary = synchronized(trackLock) {
            synchronized(stateLock) {
                if (closed || completing || writtenFrames <= 0L) {
                    null
                } else if (markerSet) {
                    // Already armed, so this reports success without arming again or completing.
                    false to true
                } else {
                    markerSet = true
                    // Reads the head position as an unsigned 32-bit count, so a raw -1 becomes
                    // 4294967295.
                    val playableFrames = track.track.playbackHeadPosition.toLong() and 0xffff_ffffL
                    if (playableFrames >= writtenFrames) {
                        true to false
                    } else if (writtenFrames <= Int.MAX_VALUE.toLong()) {
                        val result = track.track.setNotificationMarkerPosition(writtenFrames.toInt())
                        if (result == AudioTrack.SUCCESS) {
                            false to false
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            }
        }
        if (boundary == null) {
            false
        } else {
            // Everything written has already been played, so finish without waiting for a marker.
            if (boundary.first) {
                complete()
            }
            true
        }
    }

    fun stopTrack() {
        // Only the first call proceeds. Clearing the listener means a marker that fires later
        // completes without notifying anyone.
        val shouldNotify = synchronized(stateLock) {
            if (closed) {
                false
            } else {
                closed = true
                completionListener = null
                true
            }
        }
        if (!shouldNotify) return
        var shouldRelease = false
        try {
            synchronized(trackLock) {
                runCatching { track.track.stop() }
            }
        } finally {
            // Kept in finally so stopRequested is recorded even if stop throws. If a write is
            // still active, its endWrite performs the release instead.
            shouldRelease = synchronized(stateLock) {
                stopRequested = true
                !released && activeWrites == 0 && true.also { released = true }
            }
        }
        if (shouldRelease) {
            runCatching { track.track.release() }
        }
    }

    fun complete() {
        // completing makes this fire at most once, and never after close. The listener is called
        // outside stateLock.
        val listener = synchronized(stateLock) {
            if (closed || completing) {
                return
            }
            completing = true
            completionListener
        }
        listener?.onCompleted()
    }
}
