package app.ads

/**
 * Pairs an event name with its AdEventCommon payload.
 */
data class AdEvent(val name: AdEvent3, val common: AdEventCommon) {
    /** The activity the ads were bound to was destroyed. */
    data class ProviderDisposed(val owner: Any?) : ClientCallback
}
