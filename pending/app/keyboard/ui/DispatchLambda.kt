/*
 * Acts as a one-argument function object whose behaviour depends on which constructor built it,
 * with the same six fields holding differently typed values per kind. The Boolean path either
 * reports false straight to the handler's onEnabledChange or, when both the argument and the
 * stored flag are true, asks the client session for an access mode and runs, defers or replaces
 * the enable action. The other path hands its stored values and the incoming back stack entry to
 * NavControllerImpl.o and returns that result.
 */
package app.keyboard.ui

import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import app.common.KotlinChecksHolder
import app.coroutines.scope.InvalidModeException
import app.dispatch.DispatchSignal
import app.remote.ClientSession
import kotlin.jvm.internal.C_2

// kind 0 handles an enabled-state toggle, kind 1 forwards a back stack entry to NavControllerImpl.
class DispatchLambda : (Any?) -> Any? {
    private val kind: Int
    private val enabled: Boolean
    private val primary: Any?
    private val secondary: Any?
    private val callback: Any?
    private val holder: Any?

    constructor(primary: C_2, secondary: C_2, callback: NavControllerImpl, enabled: Boolean, holder: KotlinChecksHolder) {
        // invoke tests only for kind 0, so the fields set here are read back through the else
        // branch in the same roles they were stored in.
        kind = 1
        this.primary = primary
        this.secondary = secondary
        this.callback = callback
        this.enabled = enabled
        this.holder = holder
    }

    constructor(enabled: Boolean, primary: ClientSession, secondary: Function1<*, *>, holder: ActionHandler2, callback: Function1<*, *>) {
        kind = 0
        this.enabled = enabled
        this.primary = primary
        this.secondary = secondary
        this.holder = holder
        this.callback = callback
    }

    override operator fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // The argument must be a Boolean on this path, or the cast throws a
                // ClassCastException.
                val enabled = value as Boolean
                val discriptedActionHandler = holder as ActionHandler2
                val isKeyEventActionEffect = KeyboardUtils.isKeyEventActionEffect
                val clientSession = primary as ClientSession
                @Suppress("UNCHECKED_CAST")
                val launchLogin = secondary as (() -> Unit) -> Unit
                @Suppress("UNCHECKED_CAST")
                val handleSpecialAction = callback as (DispatchSignal) -> Unit

                val onEnabledChange = discriptedActionHandler.onEnabledChange
                // A false argument always reaches onEnabledChange, whatever the stored enabled
                // flag is.
                if (!enabled) {
                    onEnabledChange(false)
                } else if (this.enabled) {
                  val action = ComposableScreens(onEnabledChange, 1)
                  // The mode's ordinal picks the route: 0 runs the action now, 1 passes it to
                  // launchLogin, 2 sends the DispatchSignal object instead, and any other ordinal
                  // throws InvalidModeException.
                  val mode = ClientSession.checkAccess(clientSession, 0, 3)
                  when (mode.ordinal) {
                    0 -> action()
                    1 -> launchLogin(action)
                    2 -> handleSpecialAction(DispatchSignal)
                    else -> throw InvalidModeException()
                  }
                }
                // A true argument with the stored flag false changes nothing and still returns
                // Unit.
                return Unit
            }
            else -> {
                val notifyFragmentTransitionComplete = holder as KotlinChecksHolder
                val onSwipeFinished = primary as C_2
                val mode = secondary as C_2
                val notifyTransitionsStarted = callback as NavControllerImpl
                val shouldHandleDrag = enabled
                return NavControllerImpl.o(onSwipeFinished, mode, notifyTransitionsStarted, shouldHandleDrag, notifyFragmentTransitionComplete, value as NavBackStackEntry)
            }
        }
    }
}
