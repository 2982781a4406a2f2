/*
 * Routes each emitted flow value by tag. Tag 0 notifies an IntStateWatcher when a drag stops or is
 * cancelled. Tag 1 stores the value in a reference and aborts the flow. Tag 2 reloads reward data
 * for a view model and sets an error message on failure. Any other tag calls the handler as a
 * no-argument function and ignores the value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui2

import androidx.compose.foundation.interaction.DragInteraction
import com.valmetia.newime.feature.mine.MineViewModel
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/** The other kinds (3 to 5) are split out to pending/app/ui2/EventCollectorRest.kt. */
internal class EventCollector(
    private val handler: Any,
    private val tag: Int
) : FlowCollector<Any?> {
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
            2 -> {
                val vm = handler as MineViewModel
                // Cleared first so a message from an earlier failure does not stay visible during
                // the reload.
                vm.errorMessage.value = null
                try {
                    vm.rewardRepository.invalidateOnAccountChange()
                    vm.rewardRepository.refreshMembership()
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
