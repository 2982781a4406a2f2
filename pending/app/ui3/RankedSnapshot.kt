package app.ui3

/** 带层级深度与面积的候选快照。 */
data class RankedSnapshot(
    val snapshot: AccessibilityReadingSnapshot,
    val depth: Int,
    val area: Long,
)
