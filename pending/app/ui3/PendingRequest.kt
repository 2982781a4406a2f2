package app.ui3

import app.keyboard.ui.TaskRunner

/** 保存了广播请求及相关发送控制信息的数据类 */
private data class PendingRequest(
        val token: Long,
        val request: AutoBroadcastRequest,
        var isDispatchAllowed: TaskRunner,
        var cancellation: AutoCloseable? = null,
        var attemptCount: Int = 0,
        var awaitingAdmission: Boolean = false,
)
