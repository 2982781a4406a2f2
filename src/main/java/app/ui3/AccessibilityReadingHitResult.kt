package app.ui3

/**
 * 一次命中查询的结果：快照、遍历节点数、耗时，以及是否超出限制。
 */
internal data class AccessibilityReadingHitResult(
    val snapshot: AccessibilityReadingSnapshot?,
    val visitedNodes: Int,
    val elapsedNanos: Long,
    val limitExceeded: Boolean,
)
