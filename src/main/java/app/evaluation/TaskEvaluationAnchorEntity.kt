package app.evaluation

import androidx.room.ColumnInfo
import androidx.room.Entity

/** The statistic value a task's progress counts from, per business date and progress epoch (table task_evaluation_anchor). */
@Entity(
    tableName = "task_evaluation_anchor",
    primaryKeys = ["source_id", "definition_id", "business_date_key", "progress_epoch"],
)
data class TaskEvaluationAnchorEntity(
    @ColumnInfo(name = "source_id") val sourceId: String,
    @ColumnInfo(name = "definition_id") val definitionId: String,
    @ColumnInfo(name = "business_date_key") val businessDateKey: String,
    @ColumnInfo(name = "progress_epoch") val progressEpoch: Long,
    @ColumnInfo(name = "baseline_value") val baselineValue: Long,
    @ColumnInfo(name = "created_at_epoch_millis") val createdAtEpochMillis: Long,
)
