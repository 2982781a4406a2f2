/*
 * Maps each statistic update to one bucket row for the given source, then writes the whole batch
 * through flushUpdates in a single call. A row is identified by its business date, its metric key
 * and a hash of its sorted dimensions.
 */
package app.statistics

import app.skin.FileUtils

/** Writes local statistic updates into the statistics_bucket table, one LOCAL bucket per key. */
class LocalStatisticsRepository internal constructor(
    private val dao: StatisticsBucketRepository,
    private val sourceIdProvider: SourceProvider,
    private val businessDateProvider: BusinessDateProvider,
) {
    suspend fun incrementBatchForSource(updates: List<StatisticUpdate>, sourceId: String) {
        // One timestamp serves every row in the batch.
        val now = CurrentTimeMillisFunction()
        val rows = updates.mapTo(ArrayList()) { update ->
            val canonical = update.dimensions.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
            // Sorting the keys makes the hash independent of order: {b=2, a=1} and {a=1, b=2} both
            // hash a=1&b=2.
            val hash = FileUtils.sha256Hex(canonical.toByteArray())
            // An update without its own date counts on the provider's current date.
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
