package app.remote

/** Runs the request for the given value, giving up after 30 seconds. */
internal val timedRequest: suspend (String) -> Any? = { value ->
    runWithTimeout(30_000L) { sendRequest(value) }
}
