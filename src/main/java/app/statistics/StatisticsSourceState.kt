/*
 * Pairs a statistics source id with an optional session identity.
 */
package app.statistics

internal data class StatisticsSourceState(val sourceId: String, val sessionIdentity: StatisticsSessionIdentity?)
