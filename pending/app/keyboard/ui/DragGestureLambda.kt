/*
 * Serves as a two-argument function object reused for two jobs, chosen by which constructor is
 * called, with each field holding a different type per kind. One path calls KeyPlaceholder again
 * with the captured arguments, a composer and an adjusted changed mask. The other takes a
 * pointer-down event, builds a KeyTapTracker sized from the pointer scope and seeded with the down
 * position and time, and reports the pressed state to the press listener. It then returns a
 * KeyGestureHandlers bundle whose handlers all share that tracker, the press listener State and
 * the tap callbacks.
 */
package app.keyboard.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.font.FontFamily
import app.gesture.GestureAction
import app.visual.KeyVisual

// kind 0 recomposes the key placeholder, kind 1 starts a key tap gesture on pointer down.
class DragGestureLambda : (Any?, Any?) -> Any? {
    private val kind: Int
    private val firstInt: Int
    private val secondInt: Int
    private val boxed: Any?
    private val firstLong: Long
    private val config: Any?
    private val firstRef: Any?
    private val secondRef: Any?
    private val thirdRef: Any?
    private val secondLong: Long

    /**
     * On this path the two ints, the nullable option count and the color go straight into
     * KeyTapTracker, while the three States stay unread until pointer down.
     */
    constructor(gestureTriggerIndex: Int, longPressItemCount: Int, optionCount: Int?, color: Long,
        deps: KeyTapConfig, onClickState: State<*>, onSelectedIndexState: State<*>, pressListenerState: State<*>,
        selectedVoiceColor: Long) {
        kind = 1; firstInt = gestureTriggerIndex; secondInt = longPressItemCount; boxed = optionCount
        firstLong = color; config = deps; firstRef = onClickState; secondRef = onSelectedIndexState
        thirdRef = pressListenerState; secondLong = selectedVoiceColor
    }

    /**
     * On this path changed and defaults are kept in firstInt and secondInt and passed back to
     * KeyPlaceholder on every invoke.
     */
    constructor(bitmap: ImageBitmap, keyVisual: KeyVisual, fontSize: Long, fontFamily: FontFamily, labelStyle: KeyLabelStyle,
        iconBackgroundColor: Long, modifier: Modifier, changed: Int, defaults: Int) {
        kind = 0; boxed = bitmap; config = keyVisual; firstLong = fontSize; firstRef = fontFamily; secondRef = labelStyle
        secondLong = iconBackgroundColor; thirdRef = modifier; firstInt = changed; secondInt = defaults
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                // ORs 1 into the stored changed mask before updateChangedFlags adjusts it, so a
                // stored 6 becomes 7.
                val changed = updateChangedFlags(firstInt or 1)
                val modifier = thirdRef as Modifier
                val defaults = secondInt
                KeyPlaceholder(boxed as ImageBitmap, config as KeyVisual, firstLong, firstRef as FontFamily,
                    secondRef as KeyLabelStyle, secondLong, modifier, composer, changed, defaults)
                return Unit
            }
            else -> {
                val pointerInputScope = p1 as PointerInputScope
                val down = p2 as PointerInputChange
                val touchSlop = pointerInputScope.viewConfiguration.touchSlop
                val width = pointerInputScope.size.width.toFloat()
                val height = pointerInputScope.size.height.toFloat()
                // boxed is cast to Int?, so a null option count passes through to the tracker
                // unchanged.
                val tracker = KeyTapTracker(firstInt, secondInt, boxed as Int?, touchSlop, width, height,
                    firstLong, config as KeyTapConfig)
                @Suppress("UNCHECKED_CAST")
                val onClick = (firstRef as State<*>).value as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val onSelectedIndex = (secondRef as State<*>).value as (Int) -> Unit
                val callbacks = KeyTapCallbacks(onClick, onSelectedIndex)
                val downX = down.position.x
                val downY = down.position.y
                val uptimeMillis = down.uptimeMillis
                // The tracker is new, so these set its starting values: lastX begins equal to
                // downX and moved begins false.
                tracker.downX = downX
                tracker.downY = downY
                tracker.downTime = uptimeMillis
                tracker.lastX = downX
                tracker.moved = false
                tracker.pressState = KeyPressState(true)
                // The listener's current function gets the new pressed state before any handler is
                // built, so it learns of the press before any later event is handled.
                val pressListener = thirdRef as State<*>
                @Suppress("UNCHECKED_CAST")
                val onPressChange = pressListener.value as (Any?) -> Any?
                onPressChange(tracker.pressState)
                // Every handler shares this tracker and press listener, so what one writes the
                // others see; the trailing 0 or 1 is the only difference between each paired
                // handler.
                val callbackAction = KeyTapCallbackAction(pressListener, callbacks, tracker, 0)
                val stateAction = KeyTapStateAction(tracker, pressListener, 0)
                val secondCallbackAction = KeyTapCallbackAction(pressListener, callbacks, tracker, 1)
                val gestureAction = GestureAction(7, tracker, pressListener, callbacks)
                // secondLong is boxed into a nullable Long but is never null here.
                val timeout: Long? = secondLong
                val secondStateAction = KeyTapStateAction(tracker, pressListener, 1)
                return KeyGestureHandlers(callbackAction, stateAction, secondCallbackAction, gestureAction, null,
                    timeout, secondStateAction, 144)
            }
        }
    }
}
