package nordevex

/**
 * The feature-flag SDK's settings for this app: the client key its features are published under,
 * the host it fetches them from ({apiHost}/api/features/{sdkKey}), and the key signed responses
 * are checked with (empty: responses are taken as they come).
 */
class NordeVexBuilder(
    val sdkKey: String = "ime-android",
    val apiHost: String = "https://cdn.nordevex.io",
    val responseSignatureKey: String = "",
)
