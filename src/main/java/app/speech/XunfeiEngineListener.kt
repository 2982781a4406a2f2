package app.speech

/**
 * What the Xunfei engine reports to [owner]: interim text while the engine's status is below 2, then
 * the settled text and the end of the session.
 */
internal class XunfeiEngineListener(val owner: XunfeiRecognizer) {
    fun handleResult(status: Int, text: String) {
        if (status < 2) {
            owner.deliver(listOf(PartialResult(text)), false)
            return
        }
        val settled = if (text.isBlank()) emptyList() else listOf(StableSegment(text, null))
        owner.end(settled + SessionEndEvent(null), false)
    }
}
