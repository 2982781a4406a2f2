/*
 * Keyed list of reply personas, stamped with the time in milliseconds it was saved.
 */
package app.remote

internal data class PersonaCatalog(
    val key: String,
    val savedAtMillis: Long,
    val personas: List<ReplyPersona>
)
