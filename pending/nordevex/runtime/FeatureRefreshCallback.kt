/*
 * Forwards a refresh result to the owner's job when one is set. It then runs the state's finish
 * action and clears both that action and pending, so a later call will not run the action again.
 */
package nordevex.runtime

import app.nordevex.NordeVexUpdateFunction
import app.ui3.LambdaAdapter
import app.variation.ErrorInfo

class FeatureRefreshCallback(
    val owner: SuspendingRunner,
    val state: AdCallbacks,
) : (Boolean, ErrorInfo?) -> Unit {
    override fun invoke(success: Boolean, errorInfo: ErrorInfo?) {
        (owner.job as NordeVexUpdateFunction?)?.invoke(success, errorInfo)
        val adapter = state.finishAction as LambdaAdapter?
        if (adapter != null) adapter.invoke()
        state.finishAction = null
        state.pending = null
    }
}
