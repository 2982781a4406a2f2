/*
 * Wraps an AdLoadOutcome as a LoadOutcome2, printed as Result(...).
 */
package app.ads

/**
 * Load result.
 */
data class LoadResult(val result: AdLoadOutcome) : LoadOutcome2 {
    override fun toString(): String = "Result(result=$result)"
}
