/*
 * Wraps an upstream flow and, on each collect, passes its values through a new collector chosen by
 * kind. Kind 0 uses a skip-first CollectorAdapter, and every other kind uses a FormComposables
 * with a fixed number.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Generic flow operator wrapper.
internal class FlowOperator(
    private val upstream: Flow<*>,
    private val kind: Int,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                // A fresh counter per collect means each collection drops its own first value.
                val a = Ref.IntRef()
                upstream.collect(CollectorAdapter(1, a, false, collector))
            }
            1 -> upstream.collect(FormComposables(collector, 7))
            2 -> upstream.collect(FormComposables(collector, 12))
            3 -> upstream.collect(FormComposables(collector, 20))
            4 -> upstream.collect(FormComposables(collector, 21))
            else -> upstream.collect(FormComposables(collector, 22))
        }
    }
}
