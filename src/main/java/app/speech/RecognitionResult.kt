/*
 * Holds the recognized text, whether it ends a sentence, and a nullable sentence id.
 */
package app.speech

/** Result for recognition. */
internal data class RecognitionResult(
    val text: String,
    val sentenceEnd: Boolean,
    val sentenceId: String?,
) {
    override fun toString(): String =
        "Result(text=$text, sentenceEnd=$sentenceEnd, sentenceId=$sentenceId)"
}
