/*
 * One Function1 holds six untyped captures and a mode, and the mode picks its behaviour: tracking
 * swipe direction during a drag, building two kinds of lazy list, refreshing settings state on
 * resume, finishing a member login, or deciding whether an interstitial may show for a route. Each
 * branch casts the captures and the argument to the types it reads, so callers must fill the slots
 * in the order that branch expects. The two secondary constructors place their arguments into the
 * slots read by mode 5 and mode 0.
 */
package app.keyboard.ui

import app.action.AppUtils2
import app.ads.AdController
import ads.canShowInterstitial
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import app.ui.KeyboardSkin
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import app.remote.ClientSession
import app.ui3.CommonUtils
import app.ui3.ConnectivityMonitor
import app.ui3.ImeSetupStatus

/**
 * A capture that does not match the type its mode casts it to makes invoke throw
 * ClassCastException.
 */
class ScreenLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val mode: Int,
) : Function1<Any?, Any?> {

    /**
     * Each parameter fills the slot with its own name, although they are listed in another order;
     * mode 5 is handled by the else branch.
     */
    constructor(
        activity: ComponentActivity,
        controller: AdController,
        fourth: State<*>,
        fifth: State<*>,
        third: State<*>,
        sixth: State<*>,
    ) : this(activity, controller, third, fourth, fifth, sixth, 5)

    /**
     * Swiping flag goes first, start offset second, current offset third, width fourth, drag
     * callback fifth and last direction sixth.
     */
    constructor(
        swiping: Ref.BooleanRef,
        startOffset: MutableState<*>,
        width: State<*>,
        lastDirection: Ref.ObjectRef<*>,
        onDrag: State<*>,
        currentOffset: MutableState<*>,
    ) : this(swiping, startOffset, currentOffset, width, onDrag, lastDirection, 0)

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val down = p1 as PointerInputChange
                // Pointer changes are ignored unless a swipe is active.
                if ((first as Ref.BooleanRef).element) {
                    val offset = (second as MutableState<Offset>).value
                    val offsetX = down.position.x
                    // The horizontal position is the start offset plus the pointer's x inside the
                    // element.
                    val newValue = offset.x + offsetX

                    val thresholds = (fourth as State<Number>).value.toFloat()
                    val abs = Math.abs(newValue)
                    var dir: SwipeDirection? = null
                    // Up to 36% of the width deletes, from 64% on completes.
                    if (abs <= 3.4028235E38f && Math.abs(thresholds) <= 3.4028235E38f && !(thresholds <= 0.0f)) {
                        // With width 500 the bounds are 180 and 320: x 100 gives DELETE, x 400
                        // COMPLETE, x 250 no direction; an infinite position or a width of zero or
                        // less also gives none.
                        if (newValue <= thresholds * 0.36f) {
                            dir = SwipeDirection.DELETE
                        } else if (newValue >= thresholds * 0.64f) {
                            dir = SwipeDirection.COMPLETE
                        }
                    }
                    val holder = sixth as Ref.ObjectRef<SwipeDirection?>
                    // The callback fires only when the direction changes, so moves within one zone
                    // report once; it receives the stored current offset, not the computed
                    // position.
                    if (dir != holder.element) {
                        holder.element = dir
                        val currentDir = (fifth as State<(DragState) -> Unit>).value
                        val capturedDir = holder.element
                        val currentOffset = (third as MutableState<Offset>).value
                        currentDir.invoke(DragState(true, capturedDir, currentOffset))
                    }
                }
                return Unit
            }
            1 -> {
                val items = p1 as LazyListScope
                val rows = first as List<*>
                val size = rows.size
                val keyFn = IndexedItemLookup(2, rows, false)

                val contentType = second as List<*>
                val fn = fifth as Function1<Any?, Unit>

                val style = sixth as List<*>
                val textStyle = third as KeyboardSkin
                val lambdaStyle = fourth as Density
                val composable = composableLambdaInstance(
                    -632812321, true,
                    SelectableLabelRow(rows, contentType, textStyle, lambdaStyle, fn, style)
                ) as @Composable LazyItemScope.(Int) -> Unit

                // Arguments are count, key, content type and item content; no key is given, so
                // items are keyed by position.
                items.items(size, null, keyFn, composable)
                return Unit
            }
            2 -> {
                val items = p1 as LazyListScope
                val entries = g3.s.R(first as List<*>)
                val selector = TransitionSemanticsLambda(17)

                val size = entries.size
                val listStyle = IndexedLambdaAdapter(selector, entries, 2)

                val keyFn = IndexedItemLookup(11, entries, false)

                val lambdas = fifth as Function0<Unit>
                val style = sixth as Function1<Any?, Unit>
                val listStyle2 = second as String
                val coroutineScope = third as CoroutineScope
                val listUtils = fourth as SheetState
                val il = composableLambdaInstance(
                    -632812321, true,
                    SelectableLabelRow(entries, listStyle2, coroutineScope, listUtils, lambdas, style)
                ) as @Composable LazyItemScope.(Int) -> Unit

                // Here listStyle is passed as the key and keyFn as the content type.
                items.items(size, listStyle, keyFn, il)
                return Unit
            }
            3 -> {
                val ev = p1 as LifecycleResumePauseEffectScope
                val resumed = second as MutableState<Boolean>
                // On each resume the screen is marked resumed and the select-to-speak,
                // connectivity and IME setup states are read again.
                resumed.value = true
                val context = first as Context
                val selectToSpeak = CommonUtils.isSelectToSpeakEnabled(context)
                (third as MutableState<Boolean>).value = selectToSpeak
                val connected = ConnectivityMonitor(context).isConnected()
                (fourth as MutableState<Boolean>).value = connected

                val imeStatus = AppUtils2.getImeStatus(context)
                (fifth as MutableState<ImeSetupStatus>).value = imeStatus
                val pauseState = sixth as MutableState<Boolean>
                // The returned result runs on pause or disposal and clears both the resumed flag
                // and the sixth state.
                return ev.onPauseOrDispose {
                    resumed.value = false
                    pauseState.value = false
                }
            }
            4 -> {
                val status = p1 as ClientSession
                (first as SaveableStateHolder).removeState("member-login")
                (second as MutableState<Boolean>).value = false
                val pendingAction = third as MutableState<(() -> Unit)?>

                // The pending action and the check flag are read before being reset, so the
                // decision below uses their earlier values.
                val action = pendingAction.value
                val entitlementCheck = fourth as MutableState<Boolean>
                val needEntitlementCheck = entitlementCheck.value
                pendingAction.value = null
                (fifth as MutableState<Boolean>).value = false
                entitlementCheck.value = true

                if (action != null) {
                    // The action runs only for a user session and, if a check was requested, only
                    // when the session is allowed now; otherwise the sixth state gets an error
                    // message.
                    if (status.isUser() && (!needEntitlementCheck || ClientSession.isAllowedNow(status))) {
                        action.invoke()
                    } else {
                        (sixth as MutableState<String>).value = "会员状态同步失败，请稍后重试"
                    }
                }
                return Unit
            }
            else -> {
                val route = p1 as String
                val activity = first as ComponentActivity
                val controller = second as AdController
                val bome = fifth as State<*>
                val loadedAd = third as State<*>
                val interstitialAd = sixth as State<*>
                // Returns true only when an interstitial may show and the route from the fourth
                // state's lambda equals the given route.
                if (canShowInterstitial(activity, controller, bome, loadedAd, interstitialAd)) {
                    val canonical = (fourth as State<() -> Any?>).value
                    val targetRoute = canonical.invoke()
                    return targetRoute == route
                }
                return false
            }
        }
    }
}
