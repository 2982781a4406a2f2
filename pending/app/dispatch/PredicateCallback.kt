/*
 * Kind 0 tests whether a Long is at most the source threshold; any other kind negates an interval
 * match on a token.
 */
package app.dispatch

import app.interval.IntervalUtils

class PredicateCallback(
    @JvmField val source: AtomicSource,
    @JvmField val kind: Int,
) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return when (kind) {
            0 -> (p1 as Long) <= source.threshold
            else -> !IntervalUtils.matches(source, p1 as StrokeToken)
        }
    }
}
