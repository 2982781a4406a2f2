/*
 * Holds a placement, a device ID, and optional reward order and user IDs.
 */
package app.ads

data class RewardEligible(val placement: AdPlacement, val rewardOrderId: String?, val userId: String?, val deviceId: String)
