/*
 * A Room row for one reward event waiting in the outbox. event_id is the primary key, so each
 * event is stored at most once. The composite index on owner, retry state and creation time suits
 * lookups by owner and state in creation order.
 */
package app.outbox

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/** A reward event waiting to be sent, with its retry state (table reward_event_outbox). */
@Entity(
    tableName = "reward_event_outbox",
    primaryKeys = ["event_id"],
    indices = [Index("owner_key", "retry_state", "created_at_epoch_millis")],
)
/**
 * occurredAt is kept as text, while createdAtEpochMillis is numeric and indexed; lastErrorCode may
 * be null, meaning no error code is recorded.
 */
data class RewardEventOutboxEntity(
    @ColumnInfo(name = "event_id") val eventId: String,
    @ColumnInfo(name = "owner_key") val ownerKey: String,
    @ColumnInfo(name = "event_type") val eventType: String,
    @ColumnInfo(name = "increment") val increment: Long,
    @ColumnInfo(name = "occurred_at") val occurredAt: String,
    @ColumnInfo(name = "retry_state") val retryState: String,
    @ColumnInfo(name = "attempt_count") val attemptCount: Int,
    @ColumnInfo(name = "last_error_code") val lastErrorCode: String?,
    @ColumnInfo(name = "created_at_epoch_millis") val createdAtEpochMillis: Long,
)
