/*
 * Serializable config holding one catalog URL, which is empty when the field is absent.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.RemoteDictionaryConfig")
data class RemoteDictionaryConfig(
    val catalogUrl: String = "",
)
