/*
 * Room entity for coin grants kept per source, each row holding the grant's type, title, business
 * date and amount, plus a creation time and a claim time that may be null.
 */
package app.coin

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/** A coin grant kept on the device, claimed once claimedAtEpochMillis is set (table local_coin_grant). */
@Entity(
    tableName = "local_coin_grant",
    primaryKeys = ["source_id", "grant_key"],
    indices = [Index("source_id", "claimed_at_epoch_millis"), Index("source_id", "created_at_epoch_millis")],
)
/**
 * Rows are keyed by source_id plus grant_key, so a grant key may repeat across sources but not
 * within one; both indexes begin with source_id to serve per-source lookups by claim or creation
 * time.
 */
data class LocalCoinGrantEntity(
    @ColumnInfo(name = "source_id") val sourceId: String,
    @ColumnInfo(name = "grant_key") val grantKey: String,
    @ColumnInfo(name = "grant_type") val grantType: String,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "earned_business_date") val earnedBusinessDate: String,
    @ColumnInfo(name = "amount") val amount: Long,
    @ColumnInfo(name = "created_at_epoch_millis") val createdAtEpochMillis: Long,
    @ColumnInfo(name = "claimed_at_epoch_millis") val claimedAtEpochMillis: Long?,
)
