/*
 * Packs two kinds of no-argument callback into one class with untyped fields, and casts them back
 * by kind when invoked.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.valmetia.newime.app.ad.AdManager
import com.valmetia.newime.app.ad.cancelRewardPreparation

/**
 * 关闭应用页或取消激励广告准备的回调；kind 0 和 1 关闭页面，其余取消广告准备。
 */
internal class PageCloseAction(
    val kind: Int,
    val action: Any,
    val controller: Any?,
    val state: Any?,
) : () -> Unit {
    /**
     * Navigation variant, in which the caller's kind (0 or 1) selects the close branch and the
     * fields hold action, controller and state in that order.
     */
    constructor(action: () -> Unit, controller: NavHostController, state: State<*>, kind: Int) : this(kind, action, controller, state)
    /**
     * Ad variant, which fixes kind to 2 and stores the AdManager in action and the two flags in
     * controller and state.
     */
    constructor(adManager: AdManager, state: MutableState<Boolean>, state1: MutableState<Boolean>) : this(2, adManager, state, state1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            // The casts rely on the constructor having matched kind to its arguments.
            0, 1 -> closeAppPage(action as () -> Unit, controller as NavHostController, state as State<*>)
            else -> cancelRewardPreparation(action as AdManager, controller as MutableState<Boolean>, state as MutableState<Boolean>)
        }
    }
}
