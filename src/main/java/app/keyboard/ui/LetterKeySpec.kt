/*
 * Value-compared data holder pairing a key label with a hint string.
 */
package app.keyboard.ui

internal data class LetterKeySpec(val label: String, val hint: String)
