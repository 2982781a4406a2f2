/*
 * Room row for statistics_bucket, keyed by source, business date, metric key and dimensions hash.
 * Canonical dimensions, origin, value, revision and update time are non-key columns.
 */
package app.statistics

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One durable local-only statistics bucket.
 */
@Entity(
    tableName = "statistics_bucket",
    primaryKeys = ["source_id", "business_date", "metric_key", "dimensions_hash"],
)
/**
 * origin defaults to LOCAL and revision to 1, both in Kotlin and as column defaults.
 */
internal data class StatisticsBucketEntity(@ColumnInfo(name = "source_id") val sourceId: String, @ColumnInfo(name = "business_date") val businessDate: String, @ColumnInfo(name = "metric_key") val metricKey: String, @ColumnInfo(name = "dimensions_hash") val dimensionsHash: String, @ColumnInfo(name = "canonical_dimensions") val canonicalDimensions: String,
        @ColumnInfo(name = "origin", defaultValue = "LOCAL") val origin: String = "LOCAL", @ColumnInfo(name = "value") val value: Long, @ColumnInfo(name = "revision", defaultValue = "1") val revision: Long = 1L, @ColumnInfo(name = "updated_at_epoch_millis") val updatedAtEpochMillis: Long)
