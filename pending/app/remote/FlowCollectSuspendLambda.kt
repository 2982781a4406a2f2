/*
 * Runs the receiver flow through J3.n.l, then collects it with the action wrapped in ActionWrapper
 * with argument 6.
 */
package app.remote

import kotlinx.coroutines.flow.Flow
import ui.ActionWrapper

internal suspend fun Flow<*>.collectFlow(action: () -> Unit) {
    val flow = J3.n.l(this)
    val collector = ActionWrapper(action, 6)
    val ref = kotlin.jvm.internal.E()
    flow.collect(J3.v_2(1, ref, false, collector))
}
