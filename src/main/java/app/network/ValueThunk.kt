/*
 * A no-argument function that turns value into a result chosen by kind. It can return the raw
 * string, whether it is non-null, a navigation route built by NavDestination.createRoute, or the
 * value wrapped in Compose mutable state.
 */
package app.network

import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavDestination

/**
 * 无参函数：按 [kind] 决定如何由 [value] 求出结果。
 */
class ValueThunk(
    val value: String?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            KIND_VALUE -> value
            KIND_HAS_VALUE -> value != null
            KIND_NAV_DESTINATION -> NavDestination.createRoute(value)
            // Kinds 3, 4 and any unlisted number all give the same result: a new mutable state
            // holding value.
            KIND_NULLABLE_VALUE -> mutableStateOf(value)
            KIND_COPY_VALUE -> mutableStateOf(value)
            else -> mutableStateOf(value)
        }

    companion object {
        const val KIND_VALUE = 0
        const val KIND_HAS_VALUE = 1
        const val KIND_NAV_DESTINATION = 2
        const val KIND_NULLABLE_VALUE = 3
        const val KIND_COPY_VALUE = 4
    }
}
