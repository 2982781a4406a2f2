/*
 * Runs a touch-exploration session for an accessibility service through the states kept in
 * TouchSessionState: while STARTING, the session is polled until it can become ACTIVE, and
 * requestIdle moves it to STOPPING before disableService returns it to INACTIVE. The start, stop,
 * mode and gesture-end deadlines all live in the state holder as uptime milliseconds.
 * updateTimeouts posts a single runnable at the earliest of them, and onTimeout enforces whichever
 * has passed. While ACTIVE, motion events pass through TouchGestureDetector, which either reads
 * the node under the finger or asks the system to delegate the gesture. Mode requests are tracked
 * in the holder's extra field until onControllerStateChanged reports them reached.
 */
package app.ui3

import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.TouchInteractionController
import android.graphics.Rect
import android.graphics.Region
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import com.valmetia.newime.app.AccessibilityReadingService
import com.valmetia.newime.app.eventSnapshot
import kotlin.math.roundToInt

/**
 * Point reading by touch (SDK 33 and up): the service asks for touch exploration, a short still
 * tap reads the node under the finger, and any other gesture is handed on to the app (delegated).
 * Edge strips stay passthrough so system gestures keep working.
 */
internal class TouchExplorationController(
    internal val service: AccessibilityReadingService,
    private val onActiveChanged: (Boolean) -> Unit,
    private val isPackageAllowed: (String?) -> Boolean,
    private val isAvailable: () -> Boolean,
    private val submit: (AccessibilityReadingSnapshot) -> Unit,
    private val onHit: (AccessibilityReadingHitResult) -> Unit,
    private val onTouchStart: (Long) -> Unit,
    private val onForceStop: () -> Unit,
) {
    /**
     * Fetched once at construction; callbacks are registered on it in refreshTouchMode and
     * unregistered in disableService.
     */
    internal val touchInteractionController: TouchInteractionController = service.getTouchInteractionController(Display.DEFAULT_DISPLAY)
    /**
     * The detector receives the scaled touch slop in pixels and the long-press timeout in
     * milliseconds.
     */
    internal val touchConfig = TouchGestureDetector(ViewConfiguration.get(service).getScaledTouchSlop(), ViewConfiguration.getLongPressTimeout().toLong())
    /**
     * All timeouts are posted on the main looper, so onTimeout runs on the main thread.
     */
    internal val handler: Handler = Handler(Looper.getMainLooper())
    internal val stateHolder = TouchSessionState()
    /**
     * True from a successful registerCallback until disableService unregisters, which keeps a
     * second registration from happening.
     */
    internal var controllerAttached: Boolean = false
    internal var generation: Long = 0L
    internal var pendingGesture: AccessibilityReadingSnapshot? = null
    /**
     * Holds the last snapshot submitted by a READ decision; cancelPendingCallbacks clears it.
     */
    internal var committedGesture: AccessibilityReadingSnapshot? = null
    /**
     * The passthrough region last sent to the service; refreshTouchMode compares against it to
     * skip sending an unchanged region, and disableService resets it to empty.
     */
    internal var touchRegion: Region = Region()
    /**
     * Set only once onActiveChanged(true) has fired, so disableService reports false just once and
     * only after true was reported.
     */
    private var activeReported: Boolean = false
    /** Runs at the earliest armed deadline. */
    internal val timeoutRunnable: Runnable = Runnable { onTimeout() }
    /** Checks the start 100 ms after touch exploration was requested, and every 100 ms after. */
    internal val startTimeoutRunnable: Runnable = Runnable { onTimeout() }
    /**
     * Built once with the generation at construction time; this one instance is both registered
     * and unregistered.
     */
    internal var callback: TouchInteractionCallback = TouchInteractionCallback(generation, this)

    /**
     * STARTING and STOPPING count as running as well as ACTIVE.
     */
    internal val isRunning: Boolean
        get() = stateHolder.value != ControllerState.INACTIVE

    /** A failure inside a callback stops the session, so touch never stays captured. */
    internal fun failClosed() = finishStop()

    /**
     * Unlike failClosed, this only notifies onForceStop and leaves the session state untouched.
     */
    internal fun onFailure() = onForceStop()

    /**
     * Runs at the earliest deadline, and every 100 ms while starting: the session becomes ACTIVE
     * once the system has turned touch exploration on, and gives up when the start, a mode request
     * or the stop takes too long.
     */
    private fun onTimeout() {
        val now = SystemClock.uptimeMillis()
        val state = stateHolder
        if (state.value == ControllerState.STARTING) {
            val exploring = service.getSystemService(AccessibilityManager::class.java)!!.isTouchExplorationEnabled
            when {
                // Becoming ACTIVE also needs refreshTouchMode to register the callback and send
                // the edge strips; force makes it send the region even when unchanged.
                exploring && refreshTouchMode(true) -> {
                    state.value = ControllerState.ACTIVE
                    state.startDeadline = null
                    activeReported = true
                    onActiveChanged(true)
                }
                (state.startDeadline ?: Long.MAX_VALUE) <= now -> {
                    stopIfActive()
                    onForceStop()
                    return
                }
                else -> {
                    // Removing before posting keeps at most one start check queued.
                    handler.removeCallbacks(startTimeoutRunnable)
                    handler.postDelayed(startTimeoutRunnable, 100L)
                }
            }
        }
        // Example: a mode requested at uptime 10000 gets a deadline of 10700, and if the
        // controller has not reported it by then, the session ends here.
        if ((state.stopDeadline ?: Long.MAX_VALUE) <= now || (state.modeDeadline ?: Long.MAX_VALUE) <= now) {
            finishStop()
            return
        }
        // An expired gesture-end deadline drops the gesture state and the detector state.
        if ((state.gestureEndDeadline ?: Long.MAX_VALUE) <= now) {
            state.gestureEndDeadline = null
            cancelPendingCallbacks()
        }
        // Reposts the timeout runnable for whichever deadlines are still set.
        updateTimeouts()
    }

    internal fun onControllerStateChanged(state: Int) {
        // A requested mode was reached (or the touch ended), so its deadline is dropped.
        if (state == stateHolder.extra || state == TouchInteractionController.STATE_CLEAR) {
            stateHolder.extra = null
            stateHolder.modeDeadline = null
        }
        // Only CLEAR completes a pending stop, so a stop that requested delegation waits here for
        // the touch to end, or for the stop deadline in onTimeout.
        if (stateHolder.value == ControllerState.STOPPING && state == TouchInteractionController.STATE_CLEAR) {
            disableService()
        }
        updateTimeouts()
    }

    internal fun onMotionEvent(event: MotionEvent) {
        // Events that arrive while the session is starting or stopping are ignored.
        if (stateHolder.value != ControllerState.ACTIVE) return
        val action = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> TouchAction.DOWN
            MotionEvent.ACTION_MOVE -> TouchAction.MOVE
            MotionEvent.ACTION_POINTER_DOWN -> TouchAction.POINTER_DOWN
            MotionEvent.ACTION_UP -> TouchAction.UP
            MotionEvent.ACTION_CANCEL -> TouchAction.CANCEL
            else -> TouchAction.OTHER
        }
        if (action == TouchAction.DOWN) {
            stateHolder.lastGestureStartTime = event.eventTime
            onTouchStart(event.eventTime)
        }
        // The detector works in raw screen coordinates, together with event time, pointer count
        // and the current availability.
        val decision = touchConfig.handleEvent(action, event.rawX, event.rawY, event.eventTime, event.pointerCount, isAvailable())
        when (decision) {
            GestureDecision.READ -> {
                // onHit gets every hit result, including empty ones, but only a snapshot from an
                // allowed package is kept and submitted.
                val hit = hitTest(event.rawX.roundToInt(), event.rawY.roundToInt())
                onHit(hit)
                val snapshot = hit.snapshot
                if (snapshot != null && isPackageAllowed(snapshot.packageName)) {
                    committedGesture = snapshot
                    submit(snapshot)
                }
            }
            // Fails when a different mode is already pending or the request throws, and then the
            // session ends.
            GestureDecision.DELEGATE -> if (!requestTouchMode(TouchInteractionController.STATE_DELEGATING)) finishStop()
            GestureDecision.WAIT, GestureDecision.RESET -> Unit
        }
    }

    /** Finds the deepest visible node with text under (x, y) in the app window touched, within a node budget. */
    private fun hitTest(x: Int, y: Int): AccessibilityReadingHitResult {
        // The elapsed nanoseconds go into the hit result.
        val started = System.nanoTime()
        var visited = 0
        var best: AccessibilityReadingSnapshot? = null
        val queue = ArrayDeque<AccessibilityNodeInfo>()
        val bounds = Rect()
        // The windows come topmost first: the touched one is the first under the finger, so a
        // window below it (behind a dialog) is never read.
        runCatching { service.windows }.getOrDefault(emptyList())
            .filter { it.type == android.view.accessibility.AccessibilityWindowInfo.TYPE_APPLICATION }
            .firstOrNull { window -> window.getBoundsInScreen(bounds); bounds.contains(x, y) }
            ?.root?.let(queue::addLast)
        // Breadth-first walk; the budget counts every dequeued node, including those that are then
        // skipped.
        while (queue.isNotEmpty() && visited < MAX_HIT_NODES) {
            val node = queue.removeFirst()
            visited++
            node.getBoundsInScreen(bounds)
            // Children are queued only after this check passes, so a node off the point or
            // invisible prunes its whole subtree.
            if (!bounds.contains(x, y) || !node.isVisibleToUser) continue
            // Later matches overwrite earlier ones, and the walk goes level by level, so the match
            // kept is the deepest one visited.
            if (!node.text.isNullOrBlank() || !node.contentDescription.isNullOrBlank()) {
                best = eventSnapshot(node, Rect(bounds), false, null, null)
            }
            for (i in 0 until node.childCount) node.getChild(i)?.let(queue::addLast)
        }
        // The last argument is true when nodes were still queued, so a tree of 800 nodes under the
        // point stops at 500 visited with this true.
        return AccessibilityReadingHitResult(best, visited, System.nanoTime() - started, queue.isNotEmpty())
    }

    /**
     * Returns true when the stop is done or underway; false means the controller state was unknown
     * or reading it threw.
     */
    internal fun requestIdle(): Boolean {
        if (!isRunning) return true
        // Repeated calls while already stopping change nothing and keep the first stop deadline.
        if (stateHolder.value == ControllerState.STOPPING) return true
        val now = SystemClock.uptimeMillis()
        stateHolder.value = ControllerState.STOPPING
        // Example: a stop begun at uptime 20000 must finish by 20500, otherwise onTimeout forces
        // it through finishStop.
        stateHolder.stopDeadline = now + 500L
        stateHolder.gestureEndDeadline = null
        cancelPendingCallbacks()
        updateTimeouts()
        // With no callback registered, nothing will report CLEAR, so the service is disabled at
        // once.
        if (!controllerAttached) {
            disableService()
            return true
        }
        // Whether the stop can proceed depends on the controller's current state.
        return runCatching {
            when (touchInteractionController.getState()) {
                TouchInteractionController.STATE_CLEAR -> {
                    disableService()
                    true
                }
                // During an uncaptured touch, the stop relies on a mode request already pending or
                // asks for delegation, then waits for CLEAR in onControllerStateChanged.
                TouchInteractionController.STATE_TOUCH_INTERACTING -> {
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

    /**
     * Forgets the gesture snapshots and the detector state; handler posts are left as they are.
     */
    internal fun cancelPendingCallbacks() {
        pendingGesture = null
        committedGesture = null
        touchConfig.reset()
    }

    internal fun finishStop() {
        // A session already STOPPING was stopped on request, so onForceStop is reported only when
        // the end comes from elsewhere.
        val stopping = stateHolder.value == ControllerState.STOPPING
        stopIfActive()
        if (!stopping) onForceStop.invoke()
    }

    internal fun disableService() {
        val targetService = service
        // The generation now differs from the one the callback was created with.
        generation += 1L
        handler.removeCallbacks(startTimeoutRunnable)
        handler.removeCallbacks(timeoutRunnable)
        cancelPendingCallbacks()
        val policyClosed: Boolean
        // Clearing the flag hands touch exploration back to the system; policyClosed is true when
        // this fails, and then the service disables itself at the end.
        policyClosed = runCatching {
            val serviceInfo = targetService.getServiceInfo()
            serviceInfo.flags = serviceInfo.flags and AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE.inv()
            targetService.setServiceInfo(serviceInfo)
        }.isFailure
        // Unregistering only happens if the callback was registered, and a failure to unregister
        // is ignored.
        if (controllerAttached) {
            runCatching {
                touchInteractionController.unregisterCallback(callback)
            }
            controllerAttached = false
        }
        // An empty passthrough region removes the edge strips.
        runCatching { targetService.setTouchExplorationPassthroughRegion(Display.DEFAULT_DISPLAY, Region()) }
        touchRegion = Region()
        // Read before clearing, so the inactive report matches an earlier active one.
        val wasActive = activeReported
        activeReported = false
        stateHolder.value = ControllerState.INACTIVE
        stateHolder.startDeadline = null
        stateHolder.stopDeadline = null
        stateHolder.extra = null
        stateHolder.modeDeadline = null
        stateHolder.pendingTouch = null
        stateHolder.gestureEndDeadline = null
        // Long.MIN_VALUE marks that no gesture start has been recorded.
        stateHolder.lastGestureStartTime = Long.MIN_VALUE
        if (wasActive) onActiveChanged.invoke(false)
        // disableSelf comes last, after all state is reset and reported.
        if (policyClosed) targetService.disableSelf()
    }

    internal fun stopIfActive() {
        requestIdle()
        // requestIdle may already have disabled everything, so a second disable is skipped.
        if (!isRunning && !controllerAttached) return
        // Reached when requestIdle left the session STOPPING while it waits on the controller, so
        // the session is torn down right away.
        disableService()
    }

    internal fun requestTouchMode(mode: Int): Boolean {
        // Only one request is tracked: asking again for the pending mode returns true, asking for
        // another returns false, and the controller is not called in either case.
        val currentMode = stateHolder.extra as Int?
        if (currentMode != null) return currentMode == mode
        val now = SystemClock.uptimeMillis()
        stateHolder.extra = mode
        // The controller has 700 ms to report the mode before onTimeout ends the session.
        stateHolder.modeDeadline = now + 700L
        updateTimeouts()
        // Success means only that the request call did not throw; onControllerStateChanged sees
        // when the mode is actually reached.
        return runCatching {
            if (mode == TouchInteractionController.STATE_DELEGATING) {
                touchInteractionController.requestDelegating()
            } else {
                touchInteractionController.requestTouchExploration()
            }
        }.isSuccess
    }

    /**
     * postAtTime uses the uptime clock, the same clock as SystemClock.uptimeMillis that sets every
     * deadline.
     */
    internal fun updateTimeouts() {
        handler.removeCallbacks(timeoutRunnable)
        // Posts at the earliest pending deadline, if any.
        arrayOf(stateHolder.startDeadline, stateHolder.stopDeadline, stateHolder.modeDeadline, stateHolder.gestureEndDeadline)
            .filterNotNull()
            .minOrNull()
            ?.let { handler.postAtTime(timeoutRunnable, it) }
    }
    /**
     * Registers the touch callback if needed and keeps the passthrough edges in step with the
     * window; false (after stopping) when either fails.
     */
    internal fun refreshTouchMode(force: Boolean): Boolean {
        val targetService = service
        // Nothing is registered or updated once the session is inactive.
        if (!isRunning) return true
        return try {
            if (!controllerAttached) {
                // Callbacks are delivered on the service's main executor.
                touchInteractionController.registerCallback(targetService.mainExecutor, callback)
                controllerAttached = true
            }
            val metrics = targetService.getSystemService(WindowManager::class.java)!!.getCurrentWindowMetrics()
            val bounds = metrics.getBounds()
            // Insets are taken ignoring visibility, so hidden system bars and the cutout still
            // widen the strips.
            val cutouts = WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
            val insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(cutouts)
            val regions = Region()
            val width = bounds.width()
            val height = bounds.height()
            val left = insets.left
            val top = insets.top
            val right = insets.right
            val bottom = insets.bottom
            // 24 dp in pixels, so a density of 2.75 gives 66 px.
            val pxValue = (24 * targetService.getResources().getDisplayMetrics().density).roundToInt()
            // Areas are computed relative to the window and shifted by its origin.
            val edge = if (pxValue < 1) 1 else pxValue
            // Each strip is the wider of its inset and the edge: with width 1080, a right inset of
            // 0 and an edge of 66, the right strip spans 1014 to 1080.
            listOf(
                Rect(0, 0, maxOf(left, edge), height),
                Rect(width - maxOf(right, edge), 0, width, height),
                Rect(0, 0, width, maxOf(top, edge)),
                Rect(0, height - maxOf(bottom, edge), width, height),
            ).forEach { area ->
                val offsetX = bounds.left
                val offsetY = bounds.top
                regions.op(offsetX + area.left, offsetY + area.top, offsetX + area.right, offsetY + area.bottom, Region.Op.UNION)
            }
            // The region is sent only when forced or when it differs from the one last sent.
            if (force || !regions.equals(touchRegion)) {
                targetService.setTouchExplorationPassthroughRegion(Display.DEFAULT_DISPLAY, regions)
                touchRegion = regions
            }
            true
        } catch (error: RuntimeException) {
            finishStop()
            false
        }
    }

    companion object {
        /** Nodes a hit test visits at most. */
        const val MAX_HIT_NODES = 500
    }
}
