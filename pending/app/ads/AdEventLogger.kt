/*
 * Formats an ad event as one debug line holding its event name, the placement slot id and the
 * error code, writing none when either is missing.
 */
package app.ads

internal object AdEventLogger : (AdEvent) -> Unit {
    override fun invoke(event: AdEvent) {
        val details = event.details
        val placement = details.placement?.slot
        val rawMessage = "event=" + event.type.eventName +
            " placement=" + (placement?.id ?: "none") +
            " code=" + (details.errorCode ?: "none")
        AdSdkUtils.logDebug(rawMessage)
    }
}
