package app.config2

import kotlinx.serialization.Serializable

/**
 * Only name and phrases must be present when decoding. A missing id decodes as null, and the other
 * fields fall back to their defaults.
 */
@Serializable
data class PhraseGroupConfig(
    val name: String,
    val phrases: List<String>,
    val id: Long? = null,
    val phraseItems: List<PhraseItemConfig> = emptyList(),
    val editable: Boolean = false,
    val uiMode: PhraseUiMode? = null
)

/** How the keyboard's phrases panel lays out a group's phrases: a list, or a two-column grid. */
@Serializable
enum class PhraseUiMode { LIST, GRID }
