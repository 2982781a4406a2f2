/*
 * A predicate that reports whether the active window still belongs to the package and window id
 * captured from an accessibility event. It only does so while a region or brush overlay is active,
 * reading is available, and no newer reading event has replaced windowSnapshot.
 */
package app.ui3

import com.valmetia.newime.app.AccessibilityReadingService

class WindowMatcher(
    private val service: AccessibilityReadingService,
    private val eventPackage: String,
    private val eventWindowId: Int,
    private val windowSnapshot: Long,
) : () -> Boolean {

    override fun invoke(): Boolean {
        val isOverlayActive = service.isRegionDrawing ||
            service.brushOverlay?.stateHolder?.state == BrushOverlayState.ACTIVE
        // A changed readingEventId means this check belongs to an earlier event, so it answers
        // false.
        if (!isOverlayActive || !service.isReadingAvailable() || windowSnapshot != service.readingEventId) {
            return false
        }
        // If reading the root throws or returns null, the result is no match.
        val root = runCatching { service.rootInActiveWindow }.getOrNull() ?: return false
        var matches = false
        try {
            if (root.packageName?.toString() == eventPackage && root.windowId == eventWindowId) {
                matches = true
            }
        } catch (e: RuntimeException) {
            // A node that can no longer be queried counts as a mismatch.
        } finally {
            // The node is recycled in finally, so it is released even when a query throws.
            root.recycle()
        }
        return matches
    }
}
