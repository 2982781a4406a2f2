/*
 * Room insert adapter that writes statistics bucket entities into statistics_bucket: createQuery
 * gives the SQL, and bind fills its nine placeholders.
 */
package com.valmetia.newime.core.data.statistics

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.statistics.StatisticsBucketEntity

internal class StatisticsBucketInsertAdapter : EntityInsertAdapter<StatisticsBucketEntity>() {

    override fun createQuery(): String {
        // OR IGNORE skips a row that breaks a uniqueness constraint instead of failing, so the
        // stored row stays as it is.
        return "INSERT OR IGNORE INTO `statistics_bucket` (`source_id`,`business_date`,`metric_key`,`dimensions_hash`,`canonical_dimensions`,`origin`,`value`,`revision`,`updated_at_epoch_millis`) VALUES (?,?,?,?,?,?,?,?,?)"
    }

    override fun bind(statement: SQLiteStatement, entity: StatisticsBucketEntity) {
        statement.bindText(1, entity.sourceId)
        statement.bindText(2, entity.businessDate)
        statement.bindText(3, entity.metricKey)
        statement.bindText(4, entity.dimensionsHash)
        statement.bindText(5, entity.canonicalDimensions)
        // Origin and revision are fixed here, so every row this adapter inserts is LOCAL at
        // revision 1.
        statement.bindText(6, "LOCAL")
        statement.bindLong(7, entity.value)
        statement.bindLong(8, 1L)
        statement.bindLong(9, entity.updatedAtEpochMillis)
    }
}
