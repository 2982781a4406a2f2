/*
 * Wraps a lane so it rejects new submissions once released and triggers its release action only
 * once. The first stop marks it released; later stops return early.
 */
package app.speech

internal class VendorLease(
    private val lane: AsrEngine,
    private val abort: LeaseReleaseAction,
) : AsrEngine {
    private val lock = Any()
    private var isReleased = false
    override fun submit(block: () -> Any?): AsrProvider = synchronized(lock) {
        // check throws IllegalStateException after release, which connect's timeout path catches
        // when submitting cleanup.
        check(!isReleased) { "Xunfei vendor lease is released" }
        lane.submit(block)
    }
    override fun isRunning(): Boolean =
        lane.isRunning()
    override fun stopOnError(cancelPending: Boolean) {
        synchronized(lock) {
            if (isReleased) return
            isReleased = true
            // The abort runs inline when the lane reports running; otherwise it is queued on the
            // lane.
            if (lane.isRunning()) abort.invoke() else lane.submit(abort)
        }
    }
    override fun shutdown() {
        stopOnError(cancelPending = false)
    }
}
