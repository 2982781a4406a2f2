package app.delivery

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A task instance as last delivered to this source (table task_delivery_cache). */
@Entity(tableName = "task_delivery_cache", primaryKeys = ["source_id", "instance_id"])
data class TaskDeliveryCacheEntity(
    @ColumnInfo(name = "source_id") val sourceId: String,
    @ColumnInfo(name = "instance_id") val instanceId: String,
    @ColumnInfo(name = "definition_id") val definitionId: String,
    @ColumnInfo(name = "definition_version") val definitionVersion: Long,
    @ColumnInfo(name = "progress_epoch") val progressEpoch: Long,
    @ColumnInfo(name = "catalog_period") val catalogPeriod: String,
    @ColumnInfo(name = "declared_period") val declaredPeriod: String,
    @ColumnInfo(name = "catalog_business_date") val catalogBusinessDate: String,
    @ColumnInfo(name = "server_time") val serverTime: String,
    @ColumnInfo(name = "reset_at") val resetAt: String,
    @ColumnInfo(name = "counting_mode") val countingMode: String,
    @ColumnInfo(name = "delivery_status") val deliveryStatus: String,
    @ColumnInfo(name = "metric_key") val metricKey: String,
    @ColumnInfo(name = "filters") val filters: String,
    @ColumnInfo(name = "target") val target: Long,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "reward_display") val rewardDisplay: String,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
    @ColumnInfo(name = "valid_from") val validFrom: String?,
    @ColumnInfo(name = "valid_until") val validUntil: String?,
    @ColumnInfo(name = "action") val action: String,
    @ColumnInfo(name = "app_page_key") val appPageKey: String?,
    @ColumnInfo(name = "share_text") val shareText: String?,
    @ColumnInfo(name = "aggregation") val aggregation: String,
    @ColumnInfo(name = "claim_coins", defaultValue = "0") val claimCoins: Long = 0L,
)
