package app.ui2

import androidx.compose.runtime.MutableIntState

/**
 * Kind selects the action; each returns Unit. The other kinds are split out to
 * pending/app/ui2/ActionLambda2Rest.kt.
 */
class ActionLambda2(
    val target: Any,
    val value: Int,
    val kind: Int
) : () -> Any {
    constructor(target: MutableIntState, value: Int) : this(target, value, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        when (kind) {
            1 -> {
                val p = this.target as IntStateWatcher
                // The value is clamped into p.source before it is compared or stored.
                val pivotIndex = this.value.coerceIn(p.source)
                // Does nothing when the clamped index equals the last applied one.
                if (pivotIndex == p.initialValue) return Unit
                // Only follow the new index when the state was not changed elsewhere
                val stateChanged = p.state.intValue != p.lastValue
                // Both markers advance even when the state is left alone, so the next comparison
                // uses the new index.
                p.initialValue = pivotIndex
                p.lastValue = pivotIndex
                if (!stateChanged) {
                    p.state.intValue = pivotIndex
                }
            }
            2 -> {
                (this.target as MutableIntState).intValue = this.value
            }
        }
        return Unit
    }
}
