package app.variation

/** How the feature-flag SDK fetches its features; the ordinal picks the request path. */
enum class RefreshStrategy {
    STALE_WHILE_REVALIDATE,
    SERVER_SENT_EVENTS,
    REMOTE_EVAL,
}
