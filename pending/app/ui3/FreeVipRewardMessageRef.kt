/*
 * Binds the grant flag, toast controller and loading state, so callers of showFreeVipRewardMessage
 * pass only the message text.
 */
package app.ui3

import com.valmetia.newime.core.ui.AppToastController

private fun FreeVipRewardMessageRef(grantedVip: Boolean, toastState: AppToastController, loading: androidx.compose.runtime.MutableState<String>): (String) -> Unit {
    return object : (String) -> Unit {
        override fun invoke(message: String) = showFreeVipRewardMessage(grantedVip, toastState, loading, message)
    }
}
