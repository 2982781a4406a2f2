/*
 * Suspend callback that ignores the coroutine scope it is given and moves the owner to the Visible
 * preload phase.
 */
package app.remote

import image.cache.PreloadPhase
import kotlinx.coroutines.CoroutineScope

internal class SetVisibleLambda(
    private val owner: ConsentFormObserver
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(
        p0: CoroutineScope
    ) {
        owner.updatePhase(PreloadPhase.Visible, false, true)
    }
}
