/*
 * Holds an API key and model; toString shows only the model, so the key never appears in its
 * string form.
 */
package speech

internal data class DoubaoWebSocketCredentials(
    val apiKey: String,
    val model: String,
) {
    override fun toString(): String = "DoubaoWebSocketCredentials(apiKey=<redacted>, model=$model)"
}
