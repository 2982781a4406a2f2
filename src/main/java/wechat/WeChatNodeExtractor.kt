package wechat

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo
import app.ui3.AccessibilityReadingSnapshot
import app.ui3.PointReadingEvent

/**
 * WeChat reports message bubbles as containers whose text sits in child nodes. The extractor reads
 * the event's own text first, then the first texts found below the clicked node.
 */
internal object WeChatNodeExtractor {
    /** Children visited at most, so a long chat list is not walked whole. */
    private const val MAX_NODES = 64

    class Evaluation(val snapshot: AccessibilityReadingSnapshot?)

    fun hasText(value: CharSequence?): Boolean = !value.isNullOrBlank()

    fun evaluateFallback(node: AccessibilityNodeInfo, event: PointReadingEvent): Evaluation {
        if (event.isPassword || node.isPassword) return Evaluation(null)
        val text = event.text?.takeIf { hasText(it) }
            ?: childTexts(node).takeIf { it.isNotEmpty() }?.joinToString(" ")
            ?: event.contentDescription?.takeIf { hasText(it) }
            ?: return Evaluation(null)
        val bounds = Rect().also { node.getBoundsInScreen(it) }
        return Evaluation(
            AccessibilityReadingSnapshot.text(event.windowId, event.packageName, event.className, text, null, false)
                .copy(bounds = bounds.toShortString()),
        )
    }

    private fun childTexts(root: AccessibilityNodeInfo): List<String> {
        val texts = mutableListOf<String>()
        val queue = ArrayDeque<AccessibilityNodeInfo>()
        for (i in 0 until root.childCount) root.getChild(i)?.let(queue::addLast)
        var visited = 0
        while (queue.isNotEmpty() && visited < MAX_NODES) {
            val node = queue.removeFirst()
            visited++
            val text = node.text ?: node.contentDescription
            if (hasText(text) && !node.isPassword) {
                texts += text.toString().trim()
            } else {
                for (i in 0 until node.childCount) node.getChild(i)?.let(queue::addLast)
            }
        }
        return texts.distinct()
    }
}
