package app.config2

/**
 * 消息通知项。
 */
data class MessageNotification(
    val id: String,
    val title: String,
    val time: String,
    val content: String,
    val read: Boolean,
)
