/*
 * Data wrapper that reports a reward-ad reconciliation as a ResultReporter.
 */
package app.ads

data class Earned(val reconciliation: RewardAdReconciliation): ResultReporter
