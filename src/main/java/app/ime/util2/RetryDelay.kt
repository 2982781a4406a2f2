package app.ime.util2

// Exponential backoff in seconds, capped at 30 seconds.
fun retryDelayMs(attempt: Int): Long {
    // Attempt is clamped to 0..30 before shifting, so the Long never overflows. 0 gives 1000, 4
    // gives 16000, and 5 gives 32000, which is capped to 30000.
    val delay = (1L shl attempt.coerceIn(0, 30)) * 1000L
    if (delay > 30_000L) {
        return 30_000L
    }
    return delay
}
