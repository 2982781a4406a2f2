/*
 * Runs a two-argument suspend lambda as a hand-written state machine. State 0 combines the owner
 * ComposableLabel's theme, account, network and promotion flows through a FigmaKeyContentLambda
 * transform and passes the combined flow through J3.n.l. It then hands that flow and a
 * StartupSyncCoroutine action to J3.n.j, with this object as the continuation. State 1 is the
 * resume path and finishes with Unit.
 */
package app.ui3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class CombineSuspendLambda(
    private val owner: ComposableLabel,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {
    /**
     * Resume point: 0 before the first run, 1 once the J3.n.j call has started; any other value
     * makes invokeSuspend throw.
     */
    private var state = 0
    /**
     * The scope argument is ignored; the new instance shares only the owner and is bound to the
     * given completion.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = CombineSuspendLambda(owner, completion as Continuation<Any?>)
    /**
     * The body runs on a freshly created instance, so the receiver's own state stays 0.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? = (create(p1, p2) as CombineSuspendLambda).invokeSuspend(Unit)
    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        when (state) {
            0 -> {
                throwIfFailed(result)
                val label = owner
                val accountFlow = label.accountFlow
                val promotionFlow = label.promotionFlow
                val transform = FigmaKeyContentLambda(5, 0, null)
                // The sources are passed as theme, account, network, promotion, which is the
                // argument order the transform receives.
                val flow = J3.n.l(combine(label.themeFlow, accountFlow, label.networkFlow, promotionFlow, transform))
                val action = StartupSyncCoroutine(label, null)
                // The state is set before the call so that a later resume enters branch 1 instead
                // of repeating the setup.
                state = 1
                val outcome = J3.n.j(flow, action, this)
                if (outcome == coroutineSuspended) {
                    return coroutineSuspended
                }
            }

            1 -> {
                throwIfFailed(result)
                return Unit
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached only when the J3.n.j call completed without suspending.
        return Unit
    }
}
