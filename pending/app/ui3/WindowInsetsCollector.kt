/*
 * Collects a snapshot flow computed from the insets and density, passing each value to a handler
 * that gets a fresh per-run holder and the given state.
 */
package app.ui3

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import kotlin.jvm.internal.C_2

class WindowInsetsCollector(
    val insets: WindowInsets,
    val density: Density,
    val state: State<Any>,
) {
    suspend fun run() {
        val lastValue = C_2()
        val mapped = J3.n.l(
            snapshotFlow(DeferredAction3(6, insets, density))
        )
        mapped.collect(J3.v_2(9, lastValue, state))
    }
}
