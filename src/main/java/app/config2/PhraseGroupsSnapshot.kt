/*
 * Serializable wrapper for stored phrase groups; ownerKey and savedAtMillis default to null and 0
 * when missing.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.PhraseGroupsSnapshot")
data class PhraseGroupsSnapshot(
    val groups: List<PhraseGroupConfig>,
    val ownerKey: String? = null,
    val savedAtMillis: Long = 0L
)
