package feature.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.config2.PaymentManagement
import app.config2.SubscriptionDetail
import app.ime.util.ImeMath
import app.ui2.ButtonEmphasis

/** Which branch the subscription details page shows. */
internal enum class ContentState { Content, Loading, Error, StatusOnly, Empty }

/** The refresh buttons' label. */
@Composable
internal fun RefreshButtonLabel() {
    Text(text = "刷新")
}

/**
 * The subscription management page's head: the signed subscription (or that there is none) and
 * its 退订 button, which asks the page to confirm ending that agreement.
 */
@Composable
internal fun ColumnScope.VolumeSlider2(
    pendingUnsignAgreementNo: MutableState<String?>,
    subscription: SubscriptionDetail?,
    canManage: Boolean,
    isUnsigning: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(ImeMath.currentColors().colors.surface), RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (subscription == null) {
            SubscriptionDetailRow(label = "订阅状态", value = "暂无签约中的订阅")
        } else {
            SubscriptionDetailRow(label = "订阅状态", value = subscription.status)
            SubscriptionDetailRow(label = "订阅时间", value = subscription.signTime.ifBlank { "-" })
            FidelityOutlineButton(
                onClick = { pendingUnsignAgreementNo.value = subscription.externalAgreementNo },
                enabled = canManage,
                minHeight = 36.dp,
                color = Color(ImeMath.currentColors().colors.accent),
                style = ButtonEmphasis.STRONG,
            ) { with(PrimaryButtonLabel(isUnsigning, false)) { invoke() } }
        }
    }
}

/**
 * The page's entries: the subscription and order details (the detail view) and the refund rules.
 * A failed load shows its message with a refresh; isRefreshing (the account is a member) changes nothing here.
 */
@Composable
internal fun SubscriptionManageCenter(
    management: PaymentManagement,
    currentDetailState: MutableState<Boolean>,
    tabKey: String?,
    onRefresh: () -> Unit,
    currentErrorState: MutableState<Boolean>,
    isRefreshing: Boolean,
    isLoadingMore: Boolean,
) {
    tabKey?.let { message ->
        Text(text = message, color = MaterialTheme.colorScheme.error)
        FidelityOutlineButton(onClick = onRefresh, enabled = !isLoadingMore) { RefreshButtonLabel() }
    }
    Row(modifier = Modifier.fillMaxWidth()) {
        FidelityTab(text = "订阅详情", selected = false, onClick = { currentDetailState.value = true }, modifier = Modifier.weight(1f))
        FidelityTab(text = "退款规则", selected = false, onClick = { currentErrorState.value = true }, modifier = Modifier.weight(1f))
    }
}
