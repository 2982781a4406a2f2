package app.statistics

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.valmetia.newime.core.data.statistics.StatisticsBucketInsertAdapter

internal class StatisticsBucketRepository(
    private val database: RoomDatabase,
) {
    /**
     * Stops at the first row that throws; rows before it stay written.
     */
    suspend fun upsertAll(updates: ArrayList<StatisticsBucketEntity>) {
        updates.forEach { upsertBucket(it) }
    }

    val upsertAdapter = StatisticsBucketInsertAdapter()

    suspend fun upsertBucket(row: StatisticsBucketEntity) {
        // Non-positive values are refused because an existing bucket receives this value as a
        // delta.
        require(row.value > 0L)
        // The insert and the following update run in separate transactions, so together they are
        // not atomic.
        val insertedRowId = performSuspending(database, false, true) { connection ->
            upsertAdapter.insertAndReturnId(connection, row)
        }
        if (insertedRowId != -1L) return
        // Existing key: add the delta to the LOCAL row, saturating value and revision at Long.MAX_VALUE.
        // A key whose canonical dimensions or origin differ updates no row and fails.
        val changedRows = performSuspending(
            database,
            false,
            true,
            LocalBucketUpsert(
                row.value,
                row.updatedAtEpochMillis,
                row.sourceId,
                row.businessDate,
                row.metricKey,
                row.dimensionsHash,
                row.canonicalDimensions,
            ),
        )
        check(changedRows == 1) {
            "Statistic bucket key collided with different canonical dimensions or origin."
        }
    }
}
