/*
 * One callback class whose step picks its role in the setup screen's effects. Step 0 runs on
 * resume, stores the IME status, marks the screen visible and returns a pause-or-dispose handle.
 * Step 1 starts a ComponentHolder with a step 2 callback and returns a dispose handle around it.
 * Step 2 takes a Boolean and writes the select-to-speak flag and visibility.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import app.action.getImeStatus
import com.valmetia.newime.app.`SetupScreensKt$SetupRoute$lambda$10$0$$inlined$onPauseOrDispose$1`
import com.valmetia.newime.app.ValmetiaNewAppOnDispose

class ResumeEffectCallback(
    val appContext: Context,
    val statusState: MutableState<Any?>,
    val visibleState: MutableState<Boolean>,
    val step: Int,
) : (Any?) -> Any? {
    override operator fun invoke(p: Any?): Any? {
        when (step) {
            0 -> {
                val scope = p as LifecycleResumePauseEffectScope
                val status = getImeStatus(appContext)
                statusState.value = status
                visibleState.value = true
                return `SetupScreensKt$SetupRoute$lambda$10$0$$inlined$onPauseOrDispose$1`(scope, visibleState)
            }

            1 -> {
                p as DisposableEffectScope
                // This step 2 copy shares both states, so the holder's updates land in the same
                // state that step 0 writes.
                val refreshCallback = ResumeEffectCallback(appContext, statusState, visibleState, 2)
                val holder = ComponentHolder(appContext, refreshCallback)
                holder.start()
                return ValmetiaNewAppOnDispose(holder)
            }

            else -> {
                val visible = p as Boolean
                val selectToSpeakEnabled = CommonUtils.isSelectToSpeakEnabled(appContext)
                statusState.value = selectToSpeakEnabled
                visibleState.value = visible
                return Unit
            }
        }
    }
}
