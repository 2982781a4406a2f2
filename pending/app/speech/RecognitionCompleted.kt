/*
 * A RecognitionResult case that carries a list of events, any of which may be null.
 */
package app.speech

data class Completed(val events: List<Any?>) : RecognitionResult
