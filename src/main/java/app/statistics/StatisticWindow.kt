package app.statistics

/** The period a statistic update counts in: today's business date, a given business date, or all time. */
enum class StatisticWindow { TODAY, SPECIFIC_DATE, ALL_TIME }
