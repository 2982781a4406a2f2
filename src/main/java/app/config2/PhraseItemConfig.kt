/*
 * Holds one phrase entry whose text is required and whose id may be null or absent, rejecting
 * decoded input that lacks text.
 */
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(PhraseItemConfigSerializer::class)
data class PhraseItemConfig(
    val id: Long? = null,
    val text: String,
) {
    // Deserialization constructor: "text" is required, "id" falls back to null when absent.
    constructor(seen0: Int, id: Long?, text: String) : this(
        text = text.also {
            // Bit 0x2 marks text as read; input holding only an id gives seen0 = 1, so this
            // throws.
            if ((seen0 and 0x2) != 0x2) {
                throwMissingFieldException(seen0, 0x2, PhraseItemConfigSerializer.descriptor)
            }
        },
        id = if ((seen0 and 0x1) == 0) null else id,
    )
}
