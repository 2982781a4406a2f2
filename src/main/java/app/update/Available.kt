package app.update

/**
 * Wraps a single UpdateInfo so it can be returned as an UpdateResult.
 */
data class Available(
    val update: UpdateInfo,
) : UpdateResult
