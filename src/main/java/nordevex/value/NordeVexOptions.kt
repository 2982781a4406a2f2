package nordevex.value

/**
 * The feature-flag SDK's options: the client key, the user's attributes, the features last fetched
 * and the values forced locally, which win over the fetched ones.
 */
class NordeVexOptions(
    val apiKey: String,
    val enabled: Map<String, Any?> = emptyMap(),
    val forcedFeatures: Map<String, GBValue> = emptyMap(),
) {
    @Volatile
    var features: Map<*, *> = emptyMap<String, Any?>()
}
