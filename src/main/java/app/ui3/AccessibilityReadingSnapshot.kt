/*
 * Immutable record of one accessibility read, holding window and package, node class, bounds, text
 * and flags, which as a data class compares by every field.
 */
package app.ui3

internal data class AccessibilityReadingSnapshot(
    val packageName: String,
    val windowId: Int,
    val className: String,
    val bounds: String,
    val text: String?,
    val sourceDescription: String?,
    val editable: Boolean,
    val password: Boolean,
    val visible: Boolean,
    val dataSensitive: Boolean,
) {
    /**
     * The text factory fixes editable and dataSensitive to false, visible to true and bounds to
     * empty, and passes contentDescription through as sourceDescription.
     */
    companion object {
        /** A snapshot of event text alone, when there is no node to read bounds and flags from. */
        fun text(
            windowId: Int,
            packageName: String,
            className: String,
            text: String?,
            contentDescription: String?,
            isPassword: Boolean,
        ) = AccessibilityReadingSnapshot(
            packageName = packageName,
            windowId = windowId,
            className = className,
            bounds = "",
            text = text,
            sourceDescription = contentDescription,
            editable = false,
            password = isPassword,
            visible = true,
            dataSensitive = false,
        )
    }
}
