/*
 * Runs one of several UI callbacks, chosen by the kind fixed at construction, casting the target,
 * the payload and the argument to the types that kind expects. The kinds cover capturing a paid
 * callback, wiring a WebView and a slider draft to lifecycle observers, picking a pager target
 * after a fling, and recording layout positions and window bounds. They also cover reacting to
 * clicks on annotated text and forwarding a flag to a lambda. Kinds 3 and 5 return disposal
 * objects, kind 4 returns the created WebView, the other kinds return Unit, and unhandled kinds
 * throw IllegalArgumentException.
 */
package app.dispatch

import app.config2.MineMenu


import app.ui2.IntStateWatcher
import app.ui2.LifecycleDispatcher
import app.ui2.LifecycleEventDispatcher
import app.ui2.WebViewHolder
import app.ui2.WebViewOnPauseRef
import app.ui2.WebViewOnResume

import android.content.Context
import android.webkit.WebView

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.valmetia.newime.core.ui.`ManagedWebViewKt$ManagedWebView$lambda$2$0$$inlined$onDispose$1`
import com.valmetia.newime.core.ui.`SettingSliderDraftKt$rememberSettingSliderDraft$lambda$4$0$$inlined$onDispose$1`

import kotlin.math.roundToInt

/**
 * Shared callback; [kind] selects which behaviour [invoke] runs. The kinds on classes or members that exist nowhere
 * (0, 1, 6 to 8, 10, 12 to 17, 19, 22 to 28 and the last) are split to pending/app/dispatch/SwitchCallbackRest.kt.
 */
class SwitchCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            2 -> {
                val onPaid = p1 as () -> Unit
                val currentOnPaid = payload as MutableState<(() -> Unit)?>
                // Only the first callback offered while the slot is empty is stored, and the
                // transition is told to hide at that moment, so later calls are ignored until the
                // slot is cleared.
                if (currentOnPaid.value == null) {
                    currentOnPaid.value = onPaid
                    (target as MutableTransitionState<Boolean>).targetState = false
                }
                return Unit
            }
            3 -> {
                val lifecycle = target as Lifecycle
                val current = payload as WebViewHolder
                val dispatcher = LifecycleEventDispatcher(0, current, lifecycle)
                // The observer is registered before the holder is updated, and the resumed flag is
                // then set from the current state so the holder matches the lifecycle right away.
                lifecycle.addObserver(dispatcher)
                current.setResumed(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                return `ManagedWebViewKt$ManagedWebView$lambda$2$0$$inlined$onDispose$1`(lifecycle, dispatcher, current)
            }
            4 -> {
                val webView = (target as (Context) -> WebView).invoke(p1 as Context)
                val holder = payload as WebViewHolder
                // A holder accepts a single WebView, so a second creation for the same holder
                // fails with IllegalStateException.
                check(holder.webView == null)
                holder.webView = webView
                // The new WebView is immediately resumed or paused to match the holder's recorded
                // lifecycle state.
                if (holder.isResumed) {
                    WebViewOnResume(webView)
                } else {
                    WebViewOnPauseRef.ON_PAUSE(webView)
                }
                return webView
            }
            5 -> {
                val owner = target as LifecycleOwner
                val draftState = payload as IntStateWatcher
                val dispatcher = LifecycleDispatcher(draftState, 0)
                owner.lifecycle.addObserver(dispatcher)
                return `SettingSliderDraftKt$rememberSettingSliderDraft$lambda$4$0$$inlined$onDispose$1`(owner, dispatcher, draftState)
            }
            9 -> {
                val delta = p1 as Float
                val pagerState = target as PagerState
                val scrollScope = payload as ScrollScope
                // The fling distance is measured in page strides: with a page size of 300 and
                // spacing of 20, a delta of 500 gives 1.5625, which rounds to 2 pages ahead, while
                // a delta of -150 rounds to 0 and stays on the current page.
                val distance = pagerState.layoutInfo.pageSize + pagerState.layoutInfo.pageSpacing
                // A zero stride before layout would divide by zero, so no target is set until
                // pages have a size.
                if (distance > 0) {
                    val target = pagerState.currentPage + (delta / distance).roundToInt()
                    with(pagerState) { scrollScope.updateTargetPage(target) }
                }
                return Unit
            }
            11 -> {
                val coordinates = p1 as LayoutCoordinates
                // The target state gets the node's top-left position in the root and the payload
                // state gets the center of its bounds in the root.
                val offset = coordinates.positionInRoot()
                (target as MutableState<Offset>).value = Offset(offset.x, offset.y)
                val center = coordinates.boundsInRoot().center
                val infoAnchorCenterInRoot = payload as MutableState<Offset>
                infoAnchorCenterInRoot.value = Offset(center.x, center.y)
                return Unit
            }
            18 -> {
                val position = p1 as Int
                val text = target as AnnotatedString
                val copy = payload as () -> Unit
                // The callback runs only when an annotation tagged "agreement" covers the clicked
                // character offset.
                if (text.getStringAnnotations("agreement", position, position).isNotEmpty()) {
                    copy.invoke()
                }
                return Unit
            }
            20 -> {
                val coordinates = p1 as LayoutCoordinates
                val menuId = target as MineMenu
                val callback = payload as (Rect?) -> Unit
                // Bounds are reported only for the menu entry whose id is "voice_reading"; layout
                // changes of other entries are ignored.
                if (menuId.id == "voice_reading") {
                    val bounds = coordinates.boundsInWindow()
                    callback.invoke(bounds)
                }
                return Unit
            }
            21 -> {
                val enabled = p1 as Boolean
                (target as (String, Boolean) -> Unit).invoke(payload as String, enabled)
                return Unit
            }
            else -> throw IllegalArgumentException("SwitchCallback kind $kind is in pending/app/dispatch/SwitchCallbackRest.kt")
        }
    }
}
