package app.statistics

/** Where a metric's values come from: counted on this device, or taken from server snapshots. */
enum class StatisticOrigin { LOCAL, SERVER }
