package app.statistics

/** A statistic the app counts: its bucket key, its origin and the dimension names it accepts. */
enum class StatisticMetric(val key: String, val origin: StatisticOrigin, val dimensions: Set<String>) {
    H5_BRIDGE_CALL("h5_bridge_call", StatisticOrigin.LOCAL, setOf("method", "result", "origin")),
    H5_BRIDGE_DURATION_MS("h5_bridge_duration_ms", StatisticOrigin.LOCAL, setOf("method", "result", "origin")),
}
