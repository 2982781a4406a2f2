/*
 * Every field is nullable; the save callback treats null or empty features as failure.
 */
package data.features

import kotlinx.serialization.json.JsonObject

data class FeaturesDataModel(
    val features: LinkedHashMap<String, Any?>?,
    val encryptedFeatures: String?,
    val savedGroups: JsonObject?,
    val encryptedSavedGroups: String?
)
