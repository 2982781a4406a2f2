/*
 * Holds a reading snapshot together with the click event's package, window and password flag, and
 * the node's traits such as child count and link presence.
 */
package app.ui3

data class PointReadingClickFacts(
    val snapshot: AccessibilityReadingSnapshot,
    val eventPackageName: String,
    val eventWindowId: Int,
    val eventPassword: Boolean,
    val enabled: Boolean,
    val longClickable: Boolean,
    val checkable: Boolean,
    val scrollable: Boolean,
    val childCount: Int,
    val inMessageList: Boolean,
    val containsLink: Boolean,
)
