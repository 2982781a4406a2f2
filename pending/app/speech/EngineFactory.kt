/*
 * Builds a recognizer from its three arguments, casting them per mode. Mode 0 builds ConsentOk and
 * any other mode builds the second recognizer type, and both get the executor given at
 * construction. The argument order matches connect's build function, which passes the lease third;
 * it is cast here to AsrEngine.
 */
package app.speech

internal class EngineFactory(
    private val executor: MainThreadExecutor,
    private val mode: Int,
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(engine: Any?, recorder: Any?, gate: Any?): Any? =
        when (mode) {
            0 -> {
                val callback = engine as FeedbackMode
                ConsentOk(
                    callback,
                    recorder as Recorder,
                    executor,
                    gate as AsrEngine,
                )
            }
            else -> {
                val callback = engine as ProviderLeaseHolder
                XunfeiRtasrRecognizer(
                    callback,
                    recorder as Recorder,
                    executor,
                    gate as AsrEngine,
                )
            }
        }
}
