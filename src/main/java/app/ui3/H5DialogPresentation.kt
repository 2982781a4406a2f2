/*
 * Pairs a dialog spec with an id; equality compares both.
 */
package app.ui3

internal data class H5DialogPresentation(val id: Long, val spec: H5DialogSpec)
