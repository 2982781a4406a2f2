package app.config

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects all flows concurrently and keeps the latest value of each one.
 * Once every flow has emitted at least once, [transform] receives the array of latest values.
 */
internal suspend fun CoroutineScope.mergeFlows(
    collector: FlowCollector<Any?>,
    transform: suspend (FlowCollector<Any?>, Array<Any?>) -> Unit,
    vararg flows: Flow<Any?>,
) {
    // With no flows, transform is never called and nothing is collected.
    if (flows.isEmpty()) return
    // This sentinel marks slots whose flow has not emitted yet, so a real null value still counts
    // as emitted.
    val last = Array<Any?>(flows.size) { AnnouncementObserver.uninitialized }
    val notify = Channel<IndexedValue<Any?>>(flows.size)
    val remaining = AtomicInteger(flows.size)
    flows.forEachIndexed { idx, flow ->
        launch {
            try {
                flow.collect { v ->
                    notify.send(IndexedValue(idx, v))
                }
            } finally {
                // This runs in finally, so a failed or cancelled collector still counts down; the
                // last one closes the channel and ends the receive loop.
                if (remaining.decrementAndGet() == 0) notify.close()
            }
        }
    }

    // Starts at 1 because the stamp array starts at zero; a start of 0 would make every flow look
    // already updated this round.
    var gen: Byte = 1
    val stamp = ByteArray(flows.size)
    var pending = flows.size

    while (true) {
        // A closed and drained channel gives null, which ends the merge.
        var value = notify.receiveCatching().getOrNull() ?: break
        // Takes values already buffered without suspending, so one transform call covers a burst
        // of updates.
        while (true) {
            val i = value.index
            if (last[i] === AnnouncementObserver.uninitialized) pending--
            last[i] = value.value

            // Stop draining once this flow has already updated in the current round
            if (stamp[i] == gen) break

            stamp[i] = gen
            value = notify.tryReceive().getOrNull() ?: break
        }
        // Until every flow has emitted once, the round advances without calling transform.
        if (pending != 0) { gen++; continue }

        // The same array is passed on every call and changed by later updates.
        transform(collector, last)
        gen++
    }
}
