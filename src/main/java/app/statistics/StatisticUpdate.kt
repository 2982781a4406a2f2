/*
 * Validates one local statistic increment at construction. The metric must be LOCAL, and the
 * window and business date must agree. The dimensions must pass the metric's check, and the delta
 * must be positive.
 */
package app.statistics

import app.speech.Statistics
import java.time.LocalDate

/**
 * One validated local increment of a statistic.
 */
data class StatisticUpdate(
    val metric: StatisticMetric,
    val delta: Long,
    val window: StatisticWindow,
    val businessDate: LocalDate?,
    val dimensions: Map<String, String>,
) {
    /**
     * Defaults to the TODAY window with no explicit business date.
     */
    constructor(
        metric: StatisticMetric,
        delta: Long,
        dimensions: Map<String, String>,
    ) : this(metric, delta, StatisticWindow.TODAY, null, dimensions)

    init {
        require(metric.origin == StatisticOrigin.LOCAL) {
            "${metric.key} only accepts server snapshots."
        }
        when (window) {
            StatisticWindow.TODAY -> require(businessDate == null) {
                "$window does not accept an explicit business date."
            }
            StatisticWindow.SPECIFIC_DATE -> require(businessDate != null) {
                "SPECIFIC_DATE requires a business date."
            }
            StatisticWindow.ALL_TIME -> require(businessDate == null) {
                "$window does not accept an explicit business date."
            }
        }
        Statistics.validateDimensions(metric, dimensions)
        require(delta > 0L) { "Local statistic delta must be positive." }
        // Runs after the when, so ALL_TIME with a null date passes that check but fails here; only
        // TODAY and SPECIFIC_DATE can be built.
        require(window != StatisticWindow.ALL_TIME) {
            "Local increments must use a concrete business date."
        }
    }
}
