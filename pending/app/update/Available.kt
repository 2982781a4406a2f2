package app.update

/**
 * Wraps a single UpdateInfo so it can be passed wherever CandidateTextSizeContent is expected.
 */
data class Available(
    val update: UpdateInfo,
) : CandidateTextSizeContent
