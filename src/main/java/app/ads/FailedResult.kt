/*
 * A load-result marker that carries a failure reason and prints as Failed(reason=...).
 */
package app.ads

internal data class FailedResult(val reason: String) : LoadResultMarker {
    override fun toString(): String = "Failed(reason=$reason)"
}
