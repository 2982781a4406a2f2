package app.ads

import kotlinx.serialization.Serializable

/** The steps of a pending reward ad, in order. */
@Serializable
enum class AdStage {
    REQUEST_PENDING,
    ORDER_READY,
    VERIFIED_PENDING_CLAIM,
    RECONCILED,
}
