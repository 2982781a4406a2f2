package app.ads

/** Carries request identity. */
data class PangleAdLoadRequest(val target: AdClientTarget, val placement: AdPlacement, val placementId: String, val timeoutMillis: Long, val generation:Long,
val requestId: Long)
