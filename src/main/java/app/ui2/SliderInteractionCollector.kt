/*
 * Suspends while collecting the draft's interaction stream until cancelled, routing each
 * interaction to EventCollector kind 0.
 */
package app.ui2

import kotlinx.coroutines.CoroutineScope

/**
 * 拖动结束或取消交互时提交一次当前草稿值。
 */
internal class SliderInteractionCollector(
    private val draft: IntStateWatcher,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        draft.interactionSource.interactions.collect(EventCollector(draft, 0))
    }
}
