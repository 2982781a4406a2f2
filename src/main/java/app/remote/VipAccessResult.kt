package app.remote

/**
 * ClientSession.checkAccess's answer for a VIP-gated feature.
 */
enum class VipAccessResult {
    Granted,
    PurchaseRequired,
}
