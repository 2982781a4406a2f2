/*
 * Function object bound to one shared MutableState, where kind decides how an argument is written
 * into that state and what is returned. Most kinds cast arg to an expected type, store it and
 * return Unit. Kinds 0, 5 and 8 return a wrapper object built around the state or its value. The
 * view kinds either create a FrameLayout from a Context, store it and return it, or store a passed
 * FrameLayout only when it is a different instance. A mismatched argument type fails at the cast
 * with ClassCastException.
 */
package app.ui2

import android.os.Trace
import android.content.Context
import android.widget.FrameLayout
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize
import app.action.StringUtils
import app.bridge.WebBridgeError
import app.keyboard.ui.AdPlacementJob
import app.keyboard.ui.ClearOnMatch
import app.keyboard.ui.DragState
import app.keyboard.ui.KeyboardKeyLayouts
import app.keyboard.ui.KeyboardWeeklyPanel
import app.ime.util2.CollectionUtils
import app.ui.settings.InputSettingsContent
import app.ui.settings.SidebarSymbolsContent
import app.ui3.ImeSetupStatus
import com.valmetia.newime.app.PhotoReadCameraActivity
import com.valmetia.newime.core.ui.WeeklyActivityDisposable
import com.valmetia.newime.feature.keyboard.KeyboardWeeklyActivityDisposable

class StateSetterLambda(
    val state: MutableState<Any>,
    val kind: Int,
) : Function1<Any, Any> {
    /**
     * Kinds 0 and 5 only wrap the state without writing it, and every other kind writes it.
     */
    override fun invoke(arg: Any): Any {
        when (kind) {
            0 -> {
                // The argument is ignored here, and the disposable is built from the state itself.
                return WeeklyActivityDisposable(state)
            }
            1 -> {
                state.value = arg as Boolean
                return Unit
            }
            2 -> {
                state.value = arg as Boolean
                return Unit
            }
            3 -> {
                state.value = arg as Boolean
                return Unit
            }
            4 -> {
                val size = arg as IntSize
                // The incoming size is compared with the value read through readCanvasSize before
                // the state is overwritten. The empty trace section marks only an actual change,
                // but the state is written either way.
                if (size != KeyboardKeyLayouts.readCanvasSize(state as MutableState<Any?>)) {
                    Trace.beginSection("IME.HandwritingCanvasSizeChanged")
                    Trace.endSection()
                }
                state.value = size
                return Unit
            }
            5 -> {
                // This reads the current state value, which must already hold a
                // KeyboardWeeklyPanel or the cast fails.
                return KeyboardWeeklyActivityDisposable(state.value as KeyboardWeeklyPanel)
            }
            6 -> {
                state.value = arg as DragState
                return Unit
            }
            7 -> {
                state.value = arg as DragState
                return Unit
            }
            8 -> {
                val request = arg as AppMessageDialogRequest
                state.value = request
                // The state holds the request before the returned ClearOnMatch is built from that
                // same request and state.
                return ClearOnMatch(request, state, 2)
            }
            9 -> {
                // This stores an Offset in root coordinates, not the coordinates object itself.
                state.value = (arg as LayoutCoordinates).positionInRoot()
                return Unit
            }
            10 -> {
                state.value = arg as Boolean
                return Unit
            }
            11 -> {
                state.value = arg as AdPlacementJob
                return Unit
            }
            12 -> {
                state.value = arg as WindowInsets
                return Unit
            }
            13 -> {
                state.value = arg as Rect
                return Unit
            }
            14 -> {
                // The text is limited through StringUtils.take with 200, just as the digit case
                // does with 11.
                state.value = StringUtils.take(200, arg as String)
                return Unit
            }
            15 -> {
                // Keep only the digits, at most 11 of them
                val valueStr = arg as String
                // Example: "(555) 123-4567" keeps "5551234567", which is 10 digits.
                // Character.isDigit also accepts non-ASCII digits.
                val digits = StringBuilder()
                for (ch in valueStr) {
                    if (Character.isDigit(ch)) digits.append(ch)
                }
                state.value = StringUtils.take(11, digits.toString())
                return Unit
            }
            16 -> {
                // The stored value is a list built from the single Offset.
                val selection = CollectionUtils.listOf(arg as Offset)
                val sizeOptions = InputSettingsContent.candidateSizeOptions
                state.value = selection
                return Unit
            }
            17 -> {
                arg as Offset
                val tabLabels = SidebarSymbolsContent.tabLabels
                // The Offset is only type-checked by the cast, and the state becomes true.
                state.value = true
                return Unit
            }
            18 -> {
                val function = arg as Function0<*>
                val initial = PhotoReadCameraActivity.initialValue
                // The function itself is stored and is not invoked.
                state.value = function
                return Unit
            }
            19 -> {
                state.value = arg as WebBridgeError
                return Unit
            }
            20 -> {
                state.value = arg as ImeSetupStatus
                return Unit
            }
            21 -> {
                state.value = arg as String
                return Unit
            }
            22 -> {
                val ctx = arg as Context
                // A new FrameLayout is created on each call, as in kinds 23 and 25.
                val view = FrameLayout(ctx)
                state.value = view
                return view
            }
            23 -> {
                val view = FrameLayout(arg as Context)
                state.value = view
                return view
            }
            24 -> {
                val view = arg as FrameLayout
                // The identity check skips the write when the same view instance arrives again.
                if (state.value !== view) state.value = view
                return Unit
            }
            25 -> {
                val view = FrameLayout(arg as Context)
                state.value = view
                return view
            }
            else -> {
                // Any kind not matched above, including negative values or values above 25, lands
                // here.
                val view = arg as FrameLayout
                if (state.value !== view) state.value = view
                return Unit
            }
        }
    }
}
