/*
 * Reads the text under a point-reading click. A node task is run through retryWhileWindowChanged,
 * and the outcome is stored on the service. Available text is then submitted, while abandoned
 * clicks are counted and may raise a toast.
 */
package app.ui3

import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import app.io.closeable.retryWhileWindowChanged
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.AccessibilityReadingService

suspend fun readPointText(
    service: AccessibilityReadingService,
    nodeInfo: AccessibilityNodeInfo?,
    source: String?,
    selectionStart: Int,
    selectionEnd: Long,
    fallbackToWindow: Boolean,
    itemType: PointReadingEvent,
) {
    try {
        // WindowMatcher and AccessibilityNodeTask share the source and selection start. The result
        // carries an outcome code and possibly a reading snapshot.
        val snapshot = retryWhileWindowChanged(
            WindowMatcher(service, source, selectionStart, selectionEnd),
            AccessibilityNodeTask(nodeInfo, source, selectionStart, fallbackToWindow, service, itemType),
        )
        // Every outcome, including the ones ignored below, is recorded before branching.
        service.lastClick = snapshot.outcome
        when (snapshot.outcome) {
            ErrorCode.TEXT_AVAILABLE -> snapshot.readingSnapshot.let { accessibilityReadingSnapshot ->
                if (accessibilityReadingSnapshot != null) {
                    service.submitPointReading2(accessibilityReadingSnapshot)
                }
            }

            ErrorCode.ABANDONED -> {
                service.abandonedClicks++
                // The unavailable-text toast is shown only once.
                if (!service.readingRequestPending) {
                    service.readingRequestPending = true
                    Toast.makeText(service, R.string.point_reading_text_unavailable, Toast.LENGTH_SHORT).show()
                }
            }

            else -> {}
        }
    } finally {
        // This runs after every branch and after a thrown exception, so the passed node is
        // recycled here in all cases.
        nodeInfo?.recycle()
    }
}
