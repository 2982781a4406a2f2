package app.speech

/** The listener a vendor session reports to; [owner] is the session's [ListenerDispatcher]. */
class RecognitionListener(@JvmField val owner: Any) {
    /** Ends the session with the vendor's error code, queued like the session's completion. */
    fun reportAsrError(code: Int, taskId: String?) {
        val dispatcher = owner as ListenerDispatcher
        runCatching { dispatcher.executor.execute(TerminalNotifier(dispatcher, ErrorResult(code.toString(), null, taskId), 1)) }
    }
}
