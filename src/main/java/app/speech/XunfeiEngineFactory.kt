package app.speech

/**
 * The Xunfei lanes' engine factory (kind 0 ASR, 1 RTASR). Their recognizers (EngineFactory,
 * XunfeiRecognizer) and the SparkChain SDK are not in the build, so building one fails.
 */
internal class XunfeiEngineFactory(val executor: MainThreadExecutor, val kind: Int) : () -> Any {
    override fun invoke(): Any = throw IllegalStateException("Xunfei recognizer is unavailable")
}
