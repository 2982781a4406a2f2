/*
 * Reconcile payload wrapping a RewardAdReconciliation; data class equality compares that value.
 */
package app.ads

data class AlreadyClaimed(
    val reconciliation: RewardAdReconciliation
) : AdReconcilePayload
