/*
 * Holds a message describing an invalid state or input.
 */
package app.settings.backup

internal data class Invalid(val message: String)
