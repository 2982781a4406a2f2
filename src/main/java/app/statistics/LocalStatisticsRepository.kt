package app.statistics

import java.security.MessageDigest

/** Writes local statistic updates into the statistics_bucket table, one LOCAL bucket per key. */
class LocalStatisticsRepository internal constructor(
    private val dao: StatisticsBucketRepository,
    private val sourceIdProvider: SourceProvider,
    private val businessDateProvider: BusinessDateProvider,
) {
    suspend fun incrementBatchForSource(updates: List<StatisticUpdate>, sourceId: String) {
        val now = CurrentTimeMillisFunction()
        val rows = updates.mapTo(ArrayList()) { update ->
            val canonical = update.dimensions.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
            val hash = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()).joinToString("") { "%02x".format(it) }
            StatisticsBucketEntity(
                sourceId = sourceId,
                businessDate = (update.businessDate ?: businessDateProvider.currentDate()).toString(),
                metricKey = update.metric.key,
                dimensionsHash = hash,
                canonicalDimensions = canonical,
                value = update.delta,
                updatedAtEpochMillis = now,
            )
        }
        flushUpdates(dao, rows)
    }
}
