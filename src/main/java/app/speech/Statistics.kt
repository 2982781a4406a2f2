package app.speech

import app.statistics.StatisticMetric

object Statistics {
    /** A metric takes only the dimension names it declares. */
    fun validateDimensions(metric: StatisticMetric, dimensions: Map<String, String>) {
        require(metric.dimensions.containsAll(dimensions.keys)) {
            "${metric.key} does not accept dimensions ${dimensions.keys - metric.dimensions}."
        }
    }
}
