/*
 * Pairs a reward ad opportunity key with a string request ID.
 */
package app.ads

data class RewardAdReconciliation(val opportunity: RewardAdOpportunityKey, val requestId: String)
