/*
 * Serializable text settings; each field defaults to empty, so input lacking a key still decodes.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.AboutConfig")
data class AboutConfig(
    val description: String = "",
    val agreements: List<String> = listOf(),
    val icpRecordText: String = ""
)
