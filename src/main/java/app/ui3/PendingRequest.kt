package app.ui3

/** 保存了广播请求及相关发送控制信息的数据类 */
internal data class PendingRequest(
        @JvmField val token: Long,
        @JvmField val request: AutoBroadcastRequest,
        @JvmField var isDispatchAllowed: () -> Boolean,
        @JvmField var cancellation: AutoCloseable? = null,
        @JvmField var attemptCount: Int = 0,
        @JvmField var awaitingAdmission: Boolean = false,
)
