/*
 * Pairs the chosen provider with the language label for one recognition.
 */
package app.speech

data class RecognitionRequest(val provider: InputMode2, val language: ComposableLabel)
