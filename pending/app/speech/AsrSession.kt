package app.speech

import app.bridge.BridgeUtils
import app.skin2.SkinPackageLoader

/** Holds the recognition engine of one session and forwards calls to it. */
internal class AsrSession : ActiveSession {
    var engine: FatalErrorCodes? = null

    @Volatile
    var listener: BridgeUtils? = null

    /** Registers the active recognition callback. */
    override fun attach(listener: BridgeUtils) {
        this.listener = listener
        // engine must be assigned before attach, or requireNotNull throws.
        requireNotNull(engine).registerListener(SkinPackageLoader(this))
    }

    override fun start(
        request: RowListOps,
        tag: String,
    ): Int =
        requireNotNull(engine).start(request.languagePreference, tag)

    override fun write(frame: ByteArray): Int =
        requireNotNull(engine).write(frame)

    override fun stop(reason: StopReason): Int =
        requireNotNull(engine).stop(reason == StopReason.LOCAL_ABORT)

    override fun close() {
        // The listener is cleared first so later callbacks find none.
        listener = null
        // The engine is closed only if AutoCloseable, but it is dropped either way.
        if (engine is AutoCloseable) {
            (engine as AutoCloseable).close()
        }
        engine = null
    }
}
