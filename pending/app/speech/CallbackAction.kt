/*
 * Runs one of several deferred actions, chosen by mode, behind a single no-argument function type.
 * Each mode casts the six untyped slots to the types it expects, so callers must fill them in the
 * matching order. Mode 0 is the construction step that VendorConnector.connect submits to the
 * vendor lane. It builds an engine, then a recorder, then the caller's output, and hands the
 * result or the error to a shared ActionInvoker. Modes 1 to 3 and the fallback drive keyboard drag
 * state, top-level navigation and launch actions.
 */
package app.speech

import app.keyboard.ui.DragState
import app.keyboard.ui.VoiceInputMode
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import android.content.Context
import app.ui2.ButtonEmphasis
import app.ui2.StateSetterLambda
import app.ui3.EmotionListEditor
import app.ui3.IdleLauncher
import app.ui3.LatchAction
import app.ui3.RemoteSettings
import app.ui3.ThirdPartyImeState
import app.ui3.TopLevelDestination
import app.ui3.TopLevelNavigationDecision
import app.action.ActionInvoker
import feature.mine.ui.StateResetAction
import kotlin.jvm.internal.Ref

/**
 * Every mode reads all six slots, so a slot of the wrong type throws ClassCastException when
 * invoke runs, not when the action is built.
 */
internal class CallbackAction(
    private val param1: Any?,
    private val param2: Any?,
    private val param3: Any?,
    private val param4: Any?,
    private val param5: Any?,
    private val param6: Any?,
    private val mode: Int,
) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Any mode other than 0 to 3 falls through to the else branch rather than failing.
        when (mode) {
            0 -> {
                val deferred = param1 as ActionInvoker
                val release = param2 as VendorLease
                val native = param3 as () -> Any?
                val connector = param4 as VendorConnector
                val native2 = param5 as () -> Any?
                val onRelease = param6 as (Any?, Any?, Any?) -> Any?
                // Once the caller has stopped waiting, anything built here is closed again.
                if (synchronized(deferred) { deferred.isComplete }) {
                    // Nothing has been built yet, so only the lease is stopped.
                    release.stopOnError(cancelPending = true)
                } else {
                    // Each build step runs inside runCatching, so a throw becomes an error handed
                    // to the invoker instead of propagating out of invoke.
                    val nativeResult = runCatching(native)
                    val nativeError = nativeResult.exceptionOrNull()
                    if (nativeError == null) {
                        val engine = nativeResult.getOrNull() as AutoCloseable
                        // Completion is checked again after each slow step because connect may
                        // time out and mark the invoker complete in the meantime. In that case the
                        // engine just built is closed, and cancelPending is true only if closing
                        // it succeeded.
                        if (synchronized(deferred) { deferred.isComplete }) {
                            release.stopOnError(cancelPending = VendorConnector.closeAll(engine))
                        } else {
                            val native2Result = runCatching(native2)
                            val native2Error = native2Result.exceptionOrNull()
                            if (native2Error == null) {
                                val recorder = native2Result.getOrNull() as AutoCloseable
                                if (synchronized(deferred) { deferred.isComplete }) {
                                    // The recorder is closed before the engine, the reverse of
                                    // build order, and closeAll still closes the engine if the
                                    // recorder throws.
                                    release.stopOnError(cancelPending = VendorConnector.closeAll(recorder, engine))
                                } else {
                                    // The build function receives the lease itself as its third
                                    // argument, so what it builds can submit work to the same
                                    // lane.
                                    val outputResult = runCatching { onRelease(engine, recorder, release) }
                                    val outputError = outputResult.exceptionOrNull()
                                    if (outputError == null) {
                                        val cleanup = CleanupAction(release, connector, recorder, engine, 6)
                                        // This store uses the same lock under which connect sets
                                        // isComplete on timeout. Either the result and cleanup are
                                        // stored first and connect may take the cleanup, or
                                        // storage is refused and the cleanup is invoked just
                                        // below, so exactly one side gets it.
                                        val stored = synchronized(deferred) {
                                            if (!deferred.isComplete) {
                                                deferred.outputValue = outputResult
                                                deferred.activationCallback = cleanup
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        if (!stored) {
                                            cleanup.invoke()
                                        }
                                    } else {
                                        release.stopOnError(cancelPending = VendorConnector.closeAll(recorder, engine))
                                        // fail is called only after the lease is stopped and both
                                        // resources are closed.
                                        deferred.fail(outputError)
                                    }
                                }
                            } else {
                                release.stopOnError(cancelPending = VendorConnector.closeAll(engine))
                                deferred.fail(native2Error)
                            }
                        }
                    } else {
                        // No engine exists yet, so nothing is closed and cancelPending is false.
                        release.stopOnError(cancelPending = false)
                        deferred.fail(nativeError)
                    }
                }
            }
            // Mode 1 sets the flag, switches emphasis to STRONG, runs the no-argument callback,
            // and then reports a swiping DragState. The lambdas are read from State at call time,
            // so the latest ones are used.
            1 -> {
                (param1 as Ref.BooleanRef).element = true
                (param2 as State<(ButtonEmphasis) -> Unit>).value(ButtonEmphasis.STRONG)
                (param3 as State<() -> Unit>).value()
                // Direction and offset are read when invoke runs, not when the action was built,
                // so later writes to the ref or state are seen.
                val directionRef = param5 as Ref.ObjectRef<*>
                (param4 as State<(DragState) -> Unit>).value(
                    DragState(
                        swiping = true,
                        direction = directionRef.element as VoiceInputMode,
                        position = (param6 as MutableState<Offset>).value,
                    ),
                )
            }
            // Mode 2 does nothing for a null decision. When the current destination's route is
            // "member", it runs the param3 callback instead of navigating.
            2 -> {
                val decision = param1 as TopLevelNavigationDecision?
                if (decision != null) {
                    if ((param2 as TopLevelDestination).route == "member") {
                        (param3 as () -> Unit).invoke()
                    } else {
                        // Otherwise it navigates to the decision's route first and only then
                        // reports that route to the param5 callback, so the callback is skipped if
                        // navigate throws.
                        val controller = param4 as NavHostController
                        val route = decision.route
                        controller.navigate(
                            route,
                            androidx.navigation.compose.l(1, param6 as NavDestination, decision),
                        )
                        (param5 as (String) -> Unit).invoke(route)
                    }
                }
            }
            // Mode 3 pops the back stack for CLEAR, discarding the returned Boolean, and hands
            // four actions to launchIfIdle for OPEN.
            3 -> {
                when (param1 as StateResetAction) {
                    StateResetAction.CLEAR -> (param2 as NavHostController).popBackStack()
                    StateResetAction.OPEN -> (param3 as IdleLauncher).launchIfIdle(
                        RemoteSettings(param4 as SnapshotManager, 1),
                        LatchAction(param5 as Context, 1),
                        ThirdPartyImeState(param6 as StateSetterLambda, 1),
                        androidx.navigation.internal.a_2(25),
                    )
                }
            }
            else -> {
                (param2 as MutableState<Boolean>).value = false
                (param1 as IdleLauncher).launchIfIdle(
                    RemoteSettings(param4 as SnapshotManager, 8),
                    androidx.navigation.internal.a_2(25),
                    StateFlagAction(param5 as MutableState<Boolean>, 26),
                    EmotionListEditor(10, param3 as () -> Unit, param6 as Context),
                )
            }
        }
        // Whatever a branch produces is discarded, so callers always get Unit.
        return Unit
    }
}
