/*
 * Bundles a grid key's input, label and hint strings into one immutable value with data-class
 * equality.
 */
package app.keyboard.ui

data class GridKeySpec(
    val input: String,
    val label: String,
    val hint: String
)
