/*
 * Packs four separate callbacks into one Function1, chosen by mode, and casts target, flag and
 * payload to the types each mode needs on every call. Mode 0 draws a toggle switch in a DrawScope,
 * and mode 1 sets an accessibility state description. Mode 2 passes a back-stack entry, the flag
 * and an entry list to the dialog host inside a DisposableEffectScope. Every other mode filters an
 * input-engine result through a selection timer. A mismatch between mode and the stored values
 * fails with a ClassCastException when the callback is invoked, not when it is constructed.
 */
package app.ui2

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.DialogHostKt
import app.dispatch.ImeEngineResult
import app.ime.util.AppThemeColors
import app.theme.AppColors
import app.ui3.SelectionTimer

class DialogLambda(
    val mode: Int,
    val target: Any?,
    val flag: Boolean,
    val payload: Any?,
) : Function1<Any?, Any?> {
    /**
     * Builds the mode 2 form, with the entry as target and the entry list as payload.
     */
    constructor(target: NavBackStackEntry, payload: List<NavBackStackEntry>, flag: Boolean) : this(
        mode = 2,
        target = target,
        flag = flag,
        payload = payload,
    )

    override fun invoke(scope: Any?): Any? {
        return when (mode) {
            0 -> {
                val drawScope = scope as DrawScope
                val colors = target as AppThemeColors
                val appColors = colors.colors as AppColors
                val color = if (flag) {
                    Color(appColors.ringSelected)
                } else {
                    Color(appColors.ringUnselected)
                }
                // Track: a pill with fully rounded ends over the whole canvas
                val trackCorner = drawScope.size.height / 2f
                drawScope.drawRoundRect(
                    color = color,
                    cornerRadius = CornerRadius(trackCorner, trackCorner),
                )

                with(drawScope) {
                    // The thumb has a 9dp radius and is vertically centred. At fraction 0 its
                    // centre sits at 11dp; at fraction 1 it sits at 11 + 18 = 29dp.
                    val toggleRadius = 9.dp.toPx()
                    val toggleColor = if (flag) {
                        Color(appColors.dotSelected)
                    } else {
                        Color(appColors.dotUnselected)
                    }
                    val toggleStart = 11.dp.toPx()
                    val toggleTravel = 18.dp.toPx()
                    // Thumb slides from its start position by the animated fraction
                    val toggleCenterX = (payload as State<Number>).value.toFloat() * toggleTravel + toggleStart
                    val toggleCenterY = size.height / 2f
                    drawCircle(
                        color = toggleColor,
                        radius = toggleRadius,
                        center = Offset(toggleCenterX, toggleCenterY),
                    )
                }
                Unit
            }

            // A fixed label is used only when flag is set and target is null; in every other case
            // payload must be a String.
            1 -> {
                (scope as SemanticsPropertyReceiver).stateDescription =
                    if (flag && target == null) "已启用" else payload as String
                Unit
            }

            2 -> {
                DialogHostKt.a(target as NavBackStackEntry, flag, payload as List<NavBackStackEntry>, scope as DisposableEffectScope)
            }

            else -> {
                val engineResult = scope as ImeEngineResult
                val effectiveResult = if (flag) {
                    engineResult
                } else {
                    // Only the value given to the timer has handwritingCleared forced to false;
                    // the callback below still receives the unmodified result.
                    engineResult.copy(handwritingCleared = false)
                }
                // The callback runs only when finish returns true.
                if ((target as SelectionTimer).finish(effectiveResult.handwritingCleared)) {
                    (payload as Function1<ImeEngineResult, Unit>).invoke(engineResult)
                }
                Unit
            }
        }
    }
}
