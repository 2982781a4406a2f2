/*
 * Pairs the events mapped from one streaming result with whether it is terminal.
 */
package app.speech

internal data class MappedResult(val events: List<RecognizerEvent>, val terminal: Boolean) {
    override fun toString(): String = "XunfeiMappedResult(events=$events, terminal=$terminal)"
}
