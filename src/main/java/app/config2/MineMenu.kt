package app.config2

/**
 * “我的”页菜单项。
 */
data class MineMenu(
    val id: String,
    val title: String,
    val description: String,
)
