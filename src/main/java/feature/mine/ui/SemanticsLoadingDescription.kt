/*
 * Sets a loading accessibility description only while loading with an empty item list. Type 0
 * chooses the notification text, and any other type chooses the order-detail text. Otherwise
 * nothing is set.
 */
package feature.mine.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * 正在加载且列表为空时设置无障碍描述，[type] 选择提示文本。
 */
internal class SemanticsLoadingDescription(
    private val type: Int,
    private val items: List<Any?>,
    private val showLoading: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        when (type) {
            0 -> if (showLoading && items.isEmpty()) {
                receiver.contentDescription = "消息通知加载中…"
            }
            else -> if (showLoading && items.isEmpty()) {
                receiver.contentDescription = "订单详情加载中…"
            }
        }
    }
}
