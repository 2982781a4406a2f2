/*
 * Sealed root of the speech events, so a when over them can be exhaustive.
 */
package speech

internal sealed interface SpeechEvent
