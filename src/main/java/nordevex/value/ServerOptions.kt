package nordevex.value

/** Where the feature-flag SDK fetches its features: {apiHost}/api/features/{apiKey}. */
class ServerOptions(val apiHost: String)
