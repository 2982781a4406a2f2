package app.ui2

/**
 * 面向用户的界面文案。
 */
data class UiAnnouncement(
    val surfaceKey: String,
    val title: String,
    val safeBody: String? = null,
    val requiresUserOptIn: Boolean = true,
)
