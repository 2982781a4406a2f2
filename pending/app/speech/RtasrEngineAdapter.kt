/*
 * Adapts the RTASR instance held by an RtasrHolder to the Engine interface: startEngine picks the
 * language and starts, write forwards audio frames, stopEngine stops at most once, and setListener
 * wires the holder's client and callbacks. Every call except close needs both the holder and its
 * rtasr, so after close they throw IllegalArgumentException from requireNotNull.
 */
package app.speech

import app.ime.util.AppThemeColors
import app.skin2.SkinPackageLoader
import com.iflytek.sparkchain.core.rtasr.RTASR
import java.util.concurrent.atomic.AtomicBoolean

class RtasrEngineAdapter(initialEngine: RtasrHolder) : Engine {
    @Volatile
    internal var listener: AppThemeColors? = null

    internal var engine: RtasrHolder? = initialEngine

    internal val resultBuffer = ResultBuffer(0)

    /**
     * Makes the RTASR stop happen once, because a second stop request returns 0 without calling
     * it.
     */
    internal val stopRequested = AtomicBoolean()

    override fun startEngine(request: RecognitionRequest, tag: String): Int {
        val currentEngine = requireNotNull(engine)
        val rtasr: RTASR = requireNotNull(currentEngine.rtasr)
        // Every supported language is recognized through the dialect-detecting model.
        rtasr.lang("autodialect")
        // The start code is returned unchanged, and the caller treats any non-zero value as a
        // failed start.
        return rtasr.start(tag)
    }

    override fun stopEngine(reason: StopReason): Int = when (reason) {
        StopReason.SOURCE_EVENT,
        StopReason.EXECUTION_STOP -> {
            if (!stopRequested.compareAndSet(false, true)) {
                0
            } else {
                val currentEngine = requireNotNull(engine)
                requireNotNull(currentEngine.rtasr).stop()
            }
        }
    }

    override fun write(frame: ByteArray): Int {
        val currentEngine = requireNotNull(engine)
        return requireNotNull(currentEngine.rtasr).write(frame)
    }

    override fun setListener(listener: AppThemeColors) {
        this.listener = listener
        val currentEngine = requireNotNull(engine)
        currentEngine.client = SkinPackageLoader(this)
        requireNotNull(currentEngine.rtasr).registerCallbacks(RtAsrListener(currentEngine))
    }

    override fun close() {
        listener = null
        engine?.close()
        engine = null
    }
}
