/*
 * Hands a batch of bucket rows to the repository's upsertAll.
 */
package app.statistics

internal suspend fun flushUpdates(repository: StatisticsBucketRepository, rows: ArrayList<StatisticsBucketEntity>) {
    repository.upsertAll(rows)
}
