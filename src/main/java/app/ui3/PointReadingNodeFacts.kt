/*
 * Flat record of a node's package and class plus flags for visibility, secrecy, editing,
 * interaction and text.
 */
package app.ui3

internal data class PointReadingNodeFacts(
    val packageName: String,
    val className: String,
    val visible: Boolean,
    val password: Boolean,
    val editable: Boolean,
    val dataSensitive: Boolean,
    val clickable: Boolean,
    val longClickable: Boolean,
    val checkable: Boolean,
    val scrollable: Boolean,
    val hasInteractiveAction: Boolean,
    val hasBlockingAction: Boolean,
    val hasText: Boolean,
    val hasInteractiveAncestor: Boolean,
)
