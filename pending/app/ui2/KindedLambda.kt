/*
 * Packs three unrelated callbacks into one class: each constructor fills the same five fields and
 * sets kind, and invoke casts the fields and its argument back by kind. Kind 0 fires a handler
 * only when the quantized slider value changes, kind 1 emits one grid item per skin, and any other
 * kind delegates to c.
 */
package app.ui2

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.serialization.c
import app.home.state.GridItemMapper
import app.home.state.HomeUiState
import app.home.state.SkinGridItemContent
import app.home.state.SkinResolver
import app.misc.AppUtils2
import kotlinx.serialization.KSerializer

// One lambda class shared by three call sites; kind selects the behaviour.
class KindedLambda : (Any?) -> Any? {
    /**
     * Records which constructor ran. Invoke reads every other field by this value, so each
     * constructor must store its values in the slots its branch expects.
     */
    val kind: Int
    val receiver: Any
    val state: Any
    val index: Int
    val callback: Any

    // Slider value change: fires the handler when the value crosses into another step.
    constructor(
        handle: RequestHandle,
        valueRange: ClosedFloatingPointRange<Float>,
        index: Int,
        onValueChange: (Float) -> Unit
    ) {
        kind = 0
        receiver = handle
        state = valueRange
        this.index = index
        callback = onValueChange
    }

    // Skin grid content: the built-in skin first, then the remote skins without it.
    constructor(
        homeState: HomeUiState,
        index: Int,
        onSelect: Function1<*, *>,
        onDismiss: () -> Unit
    ) {
        kind = 1
        receiver = homeState
        this.index = index
        callback = onSelect
        state = onDismiss
    }

    // Navigation argument for one route field.
    constructor(
        serializer: KSerializer<*>,
        index: Int,
        typeMap: Map<*, *>,
        name: String
    ) {
        kind = 2
        receiver = serializer
        this.index = index
        state = typeMap
        callback = name
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // A non-Float argument throws ClassCastException here, as do the casts in the other
            // branches when the argument has the wrong type.
            val value = p1 as Float
            val quantized = AppUtils2.quantizeValue(
                value,
                state as ClosedFloatingPointRange<Float>,
                index
            )
            val handle = receiver as RequestHandle
            // The handler runs before handle.value is updated, so it still sees the old step; if
            // the value stays in the same step, nothing fires. The callback below always gets the
            // raw, unquantized value.
            if (handle.value != quantized) {
                handle.handler.invoke()
                handle.value = quantized
            }
            (callback as (Float) -> Unit).invoke(value)
            Unit
        }
        1 -> {
            val scope = p1 as LazyGridScope
            val homeState = receiver as HomeUiState
            val remoteSkins = homeState.themeSkins.remoteSkins
            val builtInSkin = SkinResolver.BUILT_IN_SKIN
            // Example: remote skins [A, built-in, B] become [built-in, A, B]; only entries sharing
            // the built-in id are dropped, so other duplicates stay.
            val skins = listOf(builtInSkin) + remoteSkins.filter { it.id != builtInSkin.id }
            // Arguments follow items(count, key, span, contentType, itemContent): both mappers
            // wrap the same list, and no span is given.
            scope.items(
                skins.size,
                GridItemMapper(skins),
                null,
                GridItemMapper(skins, 1),
                composableLambdaInstance(
                    699646206,
                    true,
                    SkinGridItemContent(
                        skins,
                        homeState,
                        index,
                        callback as Function1<*, *>,
                        state as () -> Unit
                    )
                ) as (@Composable LazyGridItemScope.(Int) -> Unit)
            )
            Unit
        }

        else -> c(
            receiver as KSerializer<*>,
            index,
            state as Map<*, *>,
            callback as String,
            p1 as NavArgumentBuilder
        )
    }
}
