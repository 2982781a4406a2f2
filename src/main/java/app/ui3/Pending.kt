/*
 * Pairs a source package name with a no-argument callback to invoke.
 */
package app.ui3

data class Pending(val sourcePackage: String, val action: () -> Unit)
