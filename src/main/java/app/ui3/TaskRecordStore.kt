/*
 * Checks whether the value stored under task_<taskId> belongs to this task instance.
 */
package app.ui3

import android.content.SharedPreferences

/** 按任务编号记录的任务实例状态。 */
internal class TaskRecordStore(private val prefs: SharedPreferences, taskId: Int, val taskInstance: String) {
    /** 当前实例写入记录时使用的前缀。 */
    val userPrefix = "$taskInstance:"

    /** 任务状态键。 */
    val taskKey = "task_$taskId"

    /** 判断任务记录是否属于当前实例。 */
    fun isTaskActive(): Boolean {
        val value = prefs.getString(taskKey, null)
        // For instance "A", the values "A" and "A:x" match, but "AB" and a missing key do not.
        return value != null && (value == taskInstance || value.startsWith(userPrefix))
    }
}
