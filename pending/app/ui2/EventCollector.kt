@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui2

import androidx.compose.foundation.interaction.DragInteraction
import app.network.ApiUrls
import app.settings.AppConfig
import speech.ConnectionState
import speech.SpeechManagerSnapshot
import app.ui3.AppCallback
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.PhotoReadActivity
import com.valmetia.newime.feature.mine.MineViewModel
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

internal class EventCollector(
    private val handler: Any,
    private val tag: Int
) : FlowCollector<Any?> {
    /**
     * Only Stop and Cancel trigger a check, so a drag reports once when it ends and never while it
     * moves.
     */
    override suspend fun emit(value: Any?) {
        when (tag) {
            0 -> {
                val w = handler as IntStateWatcher
                if (value is DragInteraction.Stop || value is DragInteraction.Cancel) {
                    w.notifyIfChanged()
                }
            }
            1 -> {
                // 记下首个值后中止收集
                (handler as Ref.ObjectRef<Any?>).element = value
                throw AbortFlowException(this)
            }
            5 -> {
                val text = value as String
                // A failed or null resolve is dropped silently, so the callback only ever receives
                // a resolved value.
                val resolved = runCatching { ApiUrls.resolve(text) }.getOrNull()
                if (resolved != null) {
                    (handler as AppCallback).invoke(resolved)
                }
            }
            4 -> {
                val activity = handler as PhotoReadActivity
                val startStates = listOf(
                    ConnectionState.IDLE,
                    ConnectionState.UNAVAILABLE,
                    ConnectionState.CLOSED
                )
                // Any of these states means speech is not running, so the speaking flag is
                // cleared.
                if ((value as SpeechManagerSnapshot).state in startStates) {
                    activity.isSpeak.value = false
                }
            }
            3 -> {
                val service = handler as ComposeImeService
                val currentConfig = value as AppConfig
                // Read before the new config is stored, so this compares the service's current
                // state with the incoming config.
                val updateKeyboard = !service.key.enabled && currentConfig.enabled
                service.appConfig.setValue(currentConfig)
                if (updateKeyboard && service.isInputViewActive) {
                    service.voiceUiStateHolder.refresh()
                }
            }
            2 -> {
                val vm = handler as MineViewModel
                // Cleared first so an earlier error does not stay visible during a retry.
                vm.errorMessage.value = null
                try {
                    vm.mineRepository.invalidateOnAccountChange()
                    vm.mineRepository.refreshMembership()
                } catch (c: CancellationException) {
                    throw c
                } catch (exception: Exception) {
                    vm.errorMessage.value = "我的页面加载失败，请重试"
                }
            }
            else -> {
                (handler as () -> Unit).invoke()
            }
        }
    }
}
