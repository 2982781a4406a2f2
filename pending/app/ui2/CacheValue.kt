/*
 * Turns a Compose State into callbacks chosen by kind, reading state.value at call time so the
 * latest value or function is used. Kinds 0, 5, 7, 8 and 10 copy a numeric state into a graphics
 * layer's uniform scale, and 6 adds a scaled pulse. Kinds 1 to 4 and the fallback call a stored
 * function, and 9 builds a dispose handler.
 */
package app.ui2

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import app.bridge.WebBridgeError
import com.valmetia.newime.app.MemberPurchaseOnDispose

// State-backed callbacks; [kind] selects which one.
private class CacheValue(
    private val state: State<*>,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as GraphicsLayerScope
                // Both axes read the same value, so the layer scales uniformly; a value that is
                // not a Number throws ClassCastException.
                p1.scaleX = (state.value as Number).toFloat()
                p1.scaleY = (state.value as Number).toFloat()
            }

            1 -> {
                val it = p1 as ButtonSize
                (state.value as (ButtonSize) -> Unit).invoke(it)
            }

            2 -> {
                val it = p1 as Int
                (state.value as (Int) -> Unit).invoke(it)
            }

            // The argument is ignored here because the stored function takes none.
            3 -> (state.value as () -> Unit).invoke()
            4 -> {
                val it = p1 as ButtonSize
                (state.value as (ButtonSize) -> Unit).invoke(it)
            }

            5 -> {
                p1 as GraphicsLayerScope
                p1.scaleX = (state.value as Number).toFloat()
                p1.scaleY = (state.value as Number).toFloat()
            }

            6 -> {
                p1 as GraphicsLayerScope
                // Maps the value onto a range up to 12% above full size: 0 gives 1.0, 0.5 gives
                // 1.06 and 1 gives 1.12.
                p1.scaleX = 1f + (state.value as Number).toFloat() * 0.12f
                p1.scaleY = 1f + (state.value as Number).toFloat() * 0.12f
            }

            7 -> {
                p1 as GraphicsLayerScope
                p1.scaleX = (state.value as Number).toFloat()
                p1.scaleY = (state.value as Number).toFloat()
            }

            8 -> {
                p1 as GraphicsLayerScope
                p1.scaleX = (state.value as Number).toFloat()
                p1.scaleY = (state.value as Number).toFloat()
            }

            // Only this kind returns the built MemberPurchaseOnDispose; every other kind returns
            // Unit.
            9 -> return (p1 as DisposableEffectScope).run {
                MemberPurchaseOnDispose(state)
            }

            10 -> {
                p1 as GraphicsLayerScope
                p1.scaleX = (state.value as Number).toFloat()
                p1.scaleY = (state.value as Number).toFloat()
            }

            else -> {
                val it = p1 as WebBridgeError
                (state.value as (WebBridgeError) -> Unit).invoke(it)
            }
        }

        return Unit
    }
}
