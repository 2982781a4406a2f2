/*
 * Ignores the given scope and hands CollectionUtils.runScoped a BooleanSuspendAction for the
 * owner, newly built on each getter read.
 */
package app.ui3

import app.speech.CollectionUtils
import kotlinx.coroutines.CoroutineScope

class ResetStateCoroutine(private val owner: MainActionDispatcherCarrier) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(param: CoroutineScope) {
        CollectionUtils.runScoped(dismissStateAction)
    }

    private val dismissStateAction
        get() = BooleanSuspendAction(owner)
}
