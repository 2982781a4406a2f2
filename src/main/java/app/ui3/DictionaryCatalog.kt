/*
 * Serializable dictionary catalog: version strings, publication status and its release entries.
 */
package app.ui3

import kotlinx.serialization.Serializable

@Serializable
data class JalviVelDictionaryCatalog(
    val catalogVersion: String,
    val resourceApiVersion: Int,
    val publicationStatus: String,
    val entries: List<JalviVelDictionaryRelease>
)
