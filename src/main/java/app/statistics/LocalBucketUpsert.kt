/*
 * Adds a delta to one existing LOCAL statistics_bucket row on the given connection, capping value
 * and revision at Long.MAX_VALUE instead of overflowing, and returns the changed row count. All
 * five key and canonical-dimension columns plus origin LOCAL must match, so a differing row stays
 * untouched and yields zero.
 */
package app.statistics

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

internal class LocalBucketUpsert(
    private val delta: Long,
    private val updatedAtEpochMillis: Long,
    private val sourceId: String,
    private val businessDate: String,
    private val metricKey: String,
    private val dimensionsHash: String,
    private val canonicalDimensions: String,
) : (SQLiteConnection) -> Int {
    override fun invoke(connection: SQLiteConnection): Int {
        // The value CASE is a saturating add: with value = MAX-3 and delta 5, MAX-3 > MAX-5 holds,
        // so value becomes MAX.
        val statement = connection.prepare(
            """
        UPDATE statistics_bucket
        SET value = CASE
                WHEN value > ? - ? THEN ?
                ELSE value + ?
            END,
            revision = CASE
                WHEN revision = ? THEN ?
                ELSE revision + 1
            END,
            updated_at_epoch_millis = ?
        WHERE source_id = ?
            AND business_date = ?
            AND metric_key = ?
            AND dimensions_hash = ?
            AND canonical_dimensions = ?
            AND origin = 'LOCAL'
        """,
        )
        // Binds must follow placeholder order exactly, and finally closes the statement even when
        // step throws.
        try {
            var parameterIndex = 1
            statement.bindLong(parameterIndex++, Long.MAX_VALUE)
            statement.bindLong(parameterIndex++, delta)
            statement.bindLong(parameterIndex++, Long.MAX_VALUE)
            statement.bindLong(parameterIndex++, delta)
            statement.bindLong(parameterIndex++, Long.MAX_VALUE)
            statement.bindLong(parameterIndex++, Long.MAX_VALUE)
            statement.bindLong(parameterIndex++, updatedAtEpochMillis)
            statement.bindText(parameterIndex++, sourceId)
            statement.bindText(parameterIndex++, businessDate)
            statement.bindText(parameterIndex++, metricKey)
            statement.bindText(parameterIndex++, dimensionsHash)
            statement.bindText(parameterIndex, canonicalDimensions)
            statement.step()
            // Zero here means no LOCAL row matched the key and canonical dimensions.
            return getTotalChangedRows(connection)
        } finally {
            statement.close()
        }
    }
}
