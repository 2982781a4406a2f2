package app.speech

/** The shape of the authorization parameter of a signed Xunfei IAT URL (`key="value"` pairs, comma-separated). */
internal object IatAuthorizationRules {
    val fieldPattern = Regex("""(\w+)="([^"]*)"""")
    val expectedFields = setOf("api_key", "algorithm", "headers", "signature")
}
