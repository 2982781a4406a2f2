package app.ui3

/** The touch session's state and deadlines (uptime millis); null means not armed. */
internal class TouchSessionState {
    var value: ControllerState = ControllerState.INACTIVE
    var startDeadline: Long? = null
    var stopDeadline: Long? = null
    /** The touch mode requested from the controller and not yet reached. */
    var extra: Int? = null
    var modeDeadline: Long? = null
    var pendingTouch: AccessibilityReadingSnapshot? = null
    var gestureEndDeadline: Long? = null
    var lastGestureStartTime: Long = Long.MIN_VALUE
}
