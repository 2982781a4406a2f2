/*
 * Result holding only a failure message, equal when the messages match.
 */
package app.ui3

internal data class Failed(val message: String)
