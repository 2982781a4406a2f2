/*
 * Serializable config listing voice input languages, which is an empty list when the field is
 * absent.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.VoiceInputLanguagesConfig")
data class VoiceInputLanguagesConfig(
    val languages: List<String> = emptyList(),
)
