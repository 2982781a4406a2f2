package app.ui3

import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.TouchInteractionController
import android.graphics.Region
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import app.compat.TouchRegionCompat
import app.deviceid.FeatureRequestContext
import app.gesture.KeyLabels
import app.oauth.MainThreadTask
import app.util3.AppUtils2
import com.valmetia.newime.app.AccessibilityReadingService

internal class TouchExplorationController(internal val service: AccessibilityReadingService, onActiveChanged: (Boolean) -> Unit, onStoppingChanged: (Boolean) -> Unit, internal val stopDispatch: () -> Unit, internal val getSettings: () -> ReadingSettings, internal val readBlocked: () -> Boolean, internal val onStateChanged: (Boolean) -> Unit, internal val onForceStop: () -> Unit) {
    internal val controller: TouchInteractionController = service.getTouchInteractionController(Display.DEFAULT_DISPLAY)
    internal val touchConfig = TouchGestureDetector(ViewConfiguration.get(service).getScaledTouchSlop(), ViewConfiguration.getLongPressTimeout().toLong())
    internal val packageConfig = FeatureRequestContext(service.getPackageName(), onActiveChanged, onStoppingChanged)
    internal val handler: Handler = Handler(Looper.getMainLooper())
    internal val longPressTimeout: Long = ViewConfiguration.getLongPressTimeout().toLong()
    internal val stateHolder: ResultHolder = ResultHolder().apply {
        value = ExplorationState.INACTIVE
        expiresAt = Long.MIN_VALUE
    }
    internal var controllerAttached: Boolean = false
    internal var generation: Long = 0L
    internal var pendingGesture: AccessibilityReadingSnapshot? = null
    internal var committedGesture: AccessibilityReadingSnapshot? = null
    internal var touchRegion: Region = Region()
    internal val timeoutRunnable: Runnable = StateTransitionTask(this, 0)
    internal val stopRunnable: Runnable = MainThreadTask(this, 19)
    internal val checkRunnable: Runnable = StateTransitionTask(this, 1)
    /**
     * Built with the current generation; disableService bumps the counter afterwards, so the two
     * differ.
     */
    internal var gestureTracker: TouchInteractionCallback = TouchInteractionCallback(generation, this)

    internal fun requestStop(): Boolean {
        if (!isActive()) return true
        if (stateHolder.value == ExplorationState.STOPPING) return true
        val now = SystemClock.uptimeMillis()
        stateHolder.value = ExplorationState.STOPPING
        // Stop deadline of 500 ms, e.g. at uptime 1000 it expires at 1500.
        stateHolder.payload = now + 500L
        stateHolder.tag = null
        // Cancels any stop already posted to the handler.
        handler.removeCallbacks(stopRunnable)
        cancelPendingCallbacks()
        scheduleNextTimeout()
        // Without a registered callback there is no controller state to wait for, so the service
        // is disabled at once.
        if (!controllerAttached) {
            disableService()
            return true
        }
        // Whether the stop can proceed depends on the controller's current state.
        return runCatching {
            when (controller.getState()) {
                TouchInteractionController.STATE_CLEAR -> {
                    disableService()
                    true
                }
                TouchInteractionController.STATE_TOUCH_INTERACTING -> {
                    // If a mode request is already pending, the stop waits for it instead of
                    // issuing another.
                    val requested = stateHolder.extra
                    var ok: Boolean = requested != null
                    if (!ok) {
                        ok = requestTouchMode(TouchInteractionController.STATE_DELEGATING)
                    }
                    ok
                }
                TouchInteractionController.STATE_TOUCH_EXPLORING,
                TouchInteractionController.STATE_DRAGGING,
                TouchInteractionController.STATE_DELEGATING -> true
                else -> false
            }
        }.getOrDefault(false)
    }

    internal fun cancelPendingCallbacks() {
        handler.removeCallbacks(checkRunnable)
        pendingGesture = null
        committedGesture = null
        touchConfig.reset()
    }

    internal fun finishStop() {
        // Read before stopIfActive, which moves the state to STOPPING or INACTIVE. onForceStop
        // fires only when no stop was already under way.
        val stopping = stateHolder.value == ExplorationState.STOPPING
        stopIfActive()
        if (!stopping) onForceStop.invoke()
    }

    internal fun disableService() {
        val targetService = service
        // The generation now differs from the one gestureTracker was created with.
        generation += 1L
        handler.removeCallbacks(stopRunnable)
        handler.removeCallbacks(timeoutRunnable)
        cancelPendingCallbacks()
        val policyClosed: Boolean
        // If clearing the touch-exploration flag throws, the service disables itself at the end of
        // this method.
        policyClosed = runCatching {
            val serviceInfo = targetService.getServiceInfo()
            serviceInfo.flags = serviceInfo.flags and AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE.inv()
            targetService.setServiceInfo(serviceInfo)
        }.isFailure
        if (controllerAttached) {
            runCatching {
                // A failed unregister is ignored, and the controller is treated as detached
                // regardless.
                controller.unregisterCallback(gestureTracker)
            }
            controllerAttached = false
        }
        runCatching { TouchRegionCompat.setPassthroughRegion(targetService, Region()) }
        touchRegion = Region()
        // Read before the reset, so onStateChanged(false) fires only on a real transition out of
        // an active state.
        val wasActive = isActive()
        stateHolder.value = ExplorationState.INACTIVE
        stateHolder.payload = null
        stateHolder.extra = null
        stateHolder.meta = null
        stateHolder.tag = null
        stateHolder.expiresAt = Long.MIN_VALUE
        if (wasActive) onStateChanged.invoke(false)
        if (policyClosed) targetService.disableSelf()
    }

    internal fun stopIfActive() {
        requestStop()
        // requestStop may already have disabled everything, so a second disable is skipped.
        if (!isActive() && !controllerAttached) return
        disableService()
    }

    internal fun handleEvent(event: TouchEvent) {
        when (event) {
            TouchEvent.SERVICE_CONNECTED -> {
                cancelPendingCallbacks()
                if (!requestTouchMode(TouchInteractionController.STATE_DELEGATING)) finishStop()
            }
            TouchEvent.TOUCH_INTERACTION_START -> {
                // Taken before cancelPendingCallbacks clears it. Exploration is requested only if
                // a gesture was pending.
                val gesture = pendingGesture
                cancelPendingCallbacks()
                if (gesture == null) return
                committedGesture = gesture
                if (!requestTouchMode(TouchInteractionController.STATE_TOUCH_EXPLORING)) finishStop()
            }
            TouchEvent.TOUCH_INTERACTION_END -> cancelPendingCallbacks()
            else -> {}
        }
    }

    internal fun isActive(): Boolean {
        return stateHolder.value != ExplorationState.INACTIVE
    }

    internal fun requestTouchMode(mode: Int): Boolean {
        // Only one mode request is outstanding at a time. While one is pending, this reports
        // whether it matches and sends nothing new.
        val currentMode = stateHolder.extra as Int?
        if (currentMode != null) return currentMode == mode
        val now = SystemClock.uptimeMillis()
        stateHolder.extra = mode
        // Request deadline of 700 ms, e.g. now 1000 gives 1700.
        stateHolder.meta = now + 700L
        scheduleNextTimeout()
        // Returns false only when the controller call throws. The result itself is not awaited.
        return runCatching {
            if (mode == TouchInteractionController.STATE_DELEGATING) {
                controller.requestDelegating()
            } else {
                controller.requestTouchExploration()
            }
        }.isSuccess
    }

    internal fun scheduleNextTimeout() {
        handler.removeCallbacks(timeoutRunnable)
        // Posts at the earliest pending deadline, if any.
        arrayOf(stateHolder.payload as Long?, stateHolder.meta as Long?, stateHolder.tag as Long?)
            .filterNotNull()
            .minOrNull()
            ?.let { handler.postAtTime(timeoutRunnable, it) }
    }

    internal fun updateRegion(force: Boolean): Boolean {
        val targetService = service
        if (!isActive()) return true
        return try {
            val metrics = targetService.getSystemService(WindowManager::class.java).getCurrentWindowMetrics()
            val bounds = metrics.getBounds()
            val cutouts = WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
            val insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(cutouts)
            val regions = Region()
            val width = bounds.width()
            val height = bounds.height()
            val left = insets.left
            val top = insets.top
            val right = insets.right
            val bottom = insets.bottom
            // The edge width is 24 dp with a minimum of 1 px, e.g. density 2.75 gives 66 px.
            val pxValue = AppUtils2.roundFloatToInt(24 * targetService.getResources().getDisplayMetrics().density)
            // Areas are computed relative to the window and shifted by its origin.
            KeyLabels.edgeRegions(width, height, left, top, right, bottom, if (pxValue < 1) 1 else pxValue)
                .forEach { area ->
                    val offsetX = bounds.left
                    val offsetY = bounds.top
                    regions.op(offsetX + area.left, offsetY + area.top, offsetX + area.right, offsetY + area.bottom, Region.Op.UNION)
                }
            // The passthrough region is pushed only when it changed or a refresh is forced.
            if (force || !regions.equals(touchRegion)) {
                TouchRegionCompat.setPassthroughRegion(targetService, regions)
                touchRegion = regions
            }
            true
        } catch (error: RuntimeException) {
            // Any runtime failure while measuring or applying the region stops exploration, and
            // false is returned.
            finishStop()
            false
        }
    }
}
