/*
 * Builds the subscription-management screens with Compose. SubscriptionManagePage is the entry
 * point: two saveable flags decide whether it shows the overview, SubscriptionDetailsPage or
 * RefundRulesPage, and a back press clears both flags to return to the overview. The details page
 * trims the order list to selectedIndex entries and requests more through onLoadMore when the last
 * shown row scrolls into view. It routes unsign and refund requests through confirmation dialogs
 * that hold the pending order number until the user confirms or dismisses. The other composables
 * draw the pieces: label/value rows, an order card with an optional refund button, a
 * customer-service card and an empty state with a button.
 */
package feature.mine.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ggdfwl.imezmsrf.R

import app.config2.CustomerServiceConfig
import app.config2.MemberPageConfig
import app.config2.PayOrderDetail
import app.config2.PaymentManagement
import app.config2.SubscriptionDetail
import app.ime.util.ImeMath
import app.remote.RefundStatusMapper
import app.ui.AppTextSize as TutorialHelpers
import app.ui.TextStyles.lineHeightFor
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.appPageScaffold
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import app.ui2.ButtonEmphasis
import app.ui2.ButtonVariant
import app.ui2.IllustratedEmptyState

/**
 * Draws the paged order view that SubscriptionManagePage shows while its detail flag is set. It
 * changes no data itself: refreshes, loads, unsigns and refunds all leave through the callbacks,
 * and onBack hands control back to the host.
 */
@Composable
private fun SubscriptionDetailsPage(
    config: MemberPageConfig,
    customerServiceConfig: CustomerServiceConfig,
    management: PaymentManagement,
    isLoadingMore: Boolean,
    tabKey: String?,
    isUnsigning: Boolean,
    selectedIndex: Int,
    refundingOrderNos: Set<String>,
    onRefresh: () -> Unit,
    onLoadMore: (Int) -> Unit,
    onUnsign: (String) -> Unit,
    onRefund: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier,
) {
    // The pager has exactly two pages, and the tab callback passed below animates between them.
    val pagerState = rememberPagerState(pageCount = { 2 })
    // The scope is tied to this composition, so a page animation started from a tab tap is
    // cancelled if the page leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The same list state goes to the content and to the load-more effect below, so the effect
    // watches the list that is actually on screen.
    val listState = rememberLazyListState()
    // Only the first selectedIndex orders are shown; a negative count shows none.
    val visibleOrders = management.orders.take(selectedIndex.coerceAtLeast(0))
    // Holds the order number waiting for unsign confirmation, and null means no dialog.
    // rememberSaveable keeps it across activity recreation, so an open dialog comes back.
    val pendingUnsignOrderNo = rememberSaveable { mutableStateOf<String?>(null) }
    // Same role as the unsign state, but for the refund confirmation dialog.
    val pendingRefundOrderNo = rememberSaveable { mutableStateOf<String?>(null) }

    // Asks for more orders once the last shown order scrolls into view.
    LaunchedEffect(listState, visibleOrders.size, management.orders.size, isLoadingMore) {
        // The effect's keys restart the collector whenever the counts or the loading flag change,
        // so the checks below never use stale sizes. snapshotFlow emits only when the last visible
        // index changes. For example, with 20 orders and selectedIndex 10, the visible list has 10
        // items and lastIndex is 9. When index 9 appears and nothing is loading, onLoadMore(10)
        // fires. With selectedIndex 20 or more the sizes match and nothing is requested.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { lastVisibleIndex ->
                if (!isLoadingMore && lastVisibleIndex != null &&
                    lastVisibleIndex >= visibleOrders.lastIndex &&
                    visibleOrders.size < management.orders.size
                ) {
                    // The argument is the number of orders now shown, not a page number.
                    onLoadMore(visibleOrders.size)
                }
            }
    }

    // The scaffold itself neither scrolls nor pads here; scrolling belongs to the content, which
    // receives listState.
    appPageScaffold(
        title = "\u8ba2\u9605\u7ba1\u7406",
        titleBarTitle = "\u8ba2\u9605\u7ba1\u7406",
        modifier = modifier,
        onBack = onBack,
        contentPadding = PaddingValues(0.dp),
        scrollable = false,
        content = {
            // A tab moves the pager to its page.
            with(SubscriptionDetailsScaffold(
                pagerState, { page -> coroutineScope.launch { pagerState.animateScrollToPage(page) } },
                coroutineScope, management, isLoadingMore, tabKey, visibleOrders, onRefresh, isUnsigning,
                pendingUnsignOrderNo, customerServiceConfig, listState, refundingOrderNos, pendingRefundOrderNo,
            )) { invoke() }
        },
    )

    // The dialog exists only while an order number is pending. Confirm clears the state before
    // calling onUnsign, so the dialog closes whatever onUnsign does, and orderNo stays captured by
    // the let block after the clear.
    pendingUnsignOrderNo.value?.let { orderNo ->
        AppDialog(
            onDismissRequest = { pendingUnsignOrderNo.value = null },
            title = "\u786e\u8ba4\u53d6\u6d88\u8ba2\u9605\uff1f",
            message = "\u53d6\u6d88\u540e\u5c06\u505c\u6b62\u540e\u7eed\u81ea\u52a8\u7eed\u8d39\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed\u3002",
            confirmAction = AppDialogAction(
                text = "\u786e\u8ba4\u53d6\u6d88",
                onClick = {
                    pendingUnsignOrderNo.value = null
                    onUnsign(orderNo)
                },
                hapticLevel = ButtonEmphasis.STRONG,
            ),
            dismissAction = AppDialogAction(
                text = "\u6682\u4e0d\u53d6\u6d88",
                onClick = { pendingUnsignOrderNo.value = null },
                style = ButtonVariant.OUTLINED,
                hapticLevel = ButtonEmphasis.LIGHT,
            ),
            label = "dialog.mine.subscription.unsign",
        )
    }

    // Same pattern as the unsign dialog, but it calls onRefund and carries its own label.
    pendingRefundOrderNo.value?.let { orderNo ->
        AppDialog(
            onDismissRequest = { pendingRefundOrderNo.value = null },
            title = "\u786e\u8ba4\u7533\u8bf7\u9000\u6b3e\uff1f",
            message = "\u9000\u6b3e\u5c06\u6309\u5f53\u524d\u8ba2\u5355\u9000\u6b3e\u89c4\u5219\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed\u3002",
            confirmAction = AppDialogAction(
                text = "\u786e\u8ba4\u9000\u6b3e",
                onClick = {
                    pendingRefundOrderNo.value = null
                    onRefund(orderNo)
                },
                hapticLevel = ButtonEmphasis.STRONG,
            ),
            dismissAction = AppDialogAction(
                text = "\u6682\u4e0d\u9000\u6b3e",
                onClick = { pendingRefundOrderNo.value = null },
                style = ButtonVariant.OUTLINED,
                hapticLevel = ButtonEmphasis.LIGHT,
            ),
            label = "dialog.mine.subscription.refund",
        )
    }
}

/**
 * Entry composable for subscription management. The same callbacks are forwarded unchanged to the
 * details page, so both views report to one owner.
 */
@Composable
internal fun SubscriptionManagePage(
    config: MemberPageConfig,
    customerServiceConfig: CustomerServiceConfig,
    management: PaymentManagement,
    isRefreshing: Boolean,
    isLoadingMore: Boolean,
    tabKey: String?,
    isUnsigning: Boolean,
    selectedIndex: Int,
    refundingOrderNos: Set<String>,
    onRefresh: () -> Unit,
    onLoadMore: (Int) -> Unit,
    onUnsign: (String) -> Unit,
    onRefund: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier,
) {
    // When true, the details page replaces the overview. SubscriptionManageCenter sets it through
    // the state it receives.
    val currentDetail = rememberSaveable { mutableStateOf(false) }
    // When true, RefundRulesPage replaces the overview.
    val currentError = rememberSaveable { mutableStateOf(false) }
    // The overview keeps its own pending-unsign state, separate from the one inside
    // SubscriptionDetailsPage, so each view's dialog only reacts to its own requests.
    val currentPendingUnsignOrderNo = rememberSaveable { mutableStateOf<String?>(null) }

    // The handler is enabled only while a sub-page is showing. On the overview it is off, so a
    // back press goes to whatever outer handler exists. Clearing both flags always lands on the
    // overview.
    BackHandler(
        enabled = currentDetail.value || currentError.value,
        onBack = {
            currentDetail.value = false
            currentError.value = false
        }
    )

    // Details is checked first, so if both flags were set the details page would win. The return
    // skips composing the overview and its dialog.
    if (currentDetail.value) {
        SubscriptionDetailsPage(
            config = config,
            customerServiceConfig = customerServiceConfig,
            management = management,
            isLoadingMore = isLoadingMore,
            tabKey = tabKey,
            isUnsigning = isUnsigning,
            selectedIndex = selectedIndex,
            refundingOrderNos = refundingOrderNos,
            onRefresh = onRefresh,
            onLoadMore = onLoadMore,
            onUnsign = onUnsign,
            onRefund = onRefund,
            onBack = { currentDetail.value = false },
            modifier = modifier,
        )
        return
    }

    // Reached only when the detail flag is false.
    if (currentError.value) {
        RefundRulesPage(
            onBack = { currentError.value = false },
            modifier = modifier,
        )
        return
    }

    // Only SubscriptionDetail entries are considered, and the first one whose status equals the
    // fixed status string is picked. If none matches, the result is null.
    val currentSubscription = management.subscriptions.filterIsInstance<SubscriptionDetail>().firstOrNull { it.status == "\u5df2\u7b7e\u7ea6" }
    // Signed state is derived from that match alone, not from the order list.
    val hasSigned = currentSubscription != null
    // Management stays disabled while more orders are loading or an unsign is in flight, which
    // keeps a second unsign from starting on top of the first.
    val canManage = hasSigned && !isLoadingMore && !isUnsigning
    // The overview uses fixed padding of 15dp horizontal and 16dp vertical and keeps the
    // scaffold's default scrolling.
    appPageScaffold(
        title = "\u8ba2\u9605\u7ba1\u7406",
        modifier = modifier,
        onBack = onBack,
        contentPadding = PaddingValues(horizontal = 15.dp, vertical = 16.dp),
        content = {
            VolumeSlider2(currentPendingUnsignOrderNo, currentSubscription, canManage, isUnsigning)
            SubscriptionManageCenter(
                management = management,
                currentDetailState = currentDetail,
                tabKey = tabKey,
                onRefresh = onRefresh,
                currentErrorState = currentError,
                isRefreshing = isRefreshing,
                isLoadingMore = isLoadingMore,
            )
        },
    )

    // This overview dialog confirms the same way as the details-page one: it clears the state,
    // then calls onUnsign. It passes no haptic level, style or label, so AppDialogAction and
    // AppDialog defaults apply.
    currentPendingUnsignOrderNo.value?.let { orderNo ->
        AppDialog(
            onDismissRequest = { currentPendingUnsignOrderNo.value = null },
            title = "\u786e\u8ba4\u53d6\u6d88\u8ba2\u9605\uff1f",
            message = "\u53d6\u6d88\u540e\u5c06\u505c\u6b62\u540e\u7eed\u81ea\u52a8\u7eed\u8d39\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed\u3002",
            confirmAction = AppDialogAction(
                text = "\u786e\u8ba4\u53d6\u6d88",
                onClick = {
                    currentPendingUnsignOrderNo.value = null
                    onUnsign(orderNo)
                },
            ),
            dismissAction = AppDialogAction(
                text = "\u6682\u4e0d\u53d6\u6d88",
                onClick = { currentPendingUnsignOrderNo.value = null },
            ),
        )
    }
}

/**
 * Stacks the illustration, at least 220dp tall, above a single button 14dp below it. The caller
 * decides whether the button is enabled and what a tap does.
 */
@Composable
internal fun SubscriptionEmptyState(
    modifier: Modifier,
    onClick: () -> Unit,
    enabled: Boolean,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IllustratedEmptyState(
            title = "\u6682\u65e0\u8ba2\u9605\u8bb0\u5f55",
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 220.dp),
        )
        FidelityOutlineButton(
            onClick = onClick,
            enabled = enabled,
            content = { RefreshButtonLabel() },
        )
    }
}

/**
 * Draws a label over a value in black at 80% and 60% alpha. Only the label is medium weight.
 */
@Composable
internal fun SubscriptionDetailRow(
    label: String,
    value: String,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = Color(0xFF000000).copy(alpha = 0.8f),
            fontSize = TutorialHelpers.Supporting,
            fontWeight = FontWeight.Medium,
            lineHeight = lineHeightFor(TutorialHelpers.Supporting),
        )
        Text(
            text = value,
            color = Color(0xFF000000).copy(alpha = 0.6f),
            fontSize = TutorialHelpers.Body,
            lineHeight = lineHeightFor(TutorialHelpers.Body),
        )
    }
}

/**
 * Card for one order. Missing text fields show "-" instead of an empty line, and the refund button
 * appears only for orders that qualify.
 */
@Composable
internal fun VolumeAwareInfoCard(
    order: PayOrderDetail,
    isRefreshing: Boolean,
    onRefund: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(ImeMath.currentColors().colors.surface).copy(alpha = 0.8f), RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Falls back from displayName to planName to "-". ifBlank treats whitespace-only text
            // as blank, so displayName "  " with planName "Pro" shows "Pro".
            val membershipName = order.displayName.ifBlank { order.planName }.ifBlank { "-" }
            SubscriptionOrderDetailRow(
                label = "\u4f1a\u5458\u4fe1\u606f",
                value = membershipName,
                modifier = Modifier.padding(vertical = 6.dp),
            )
            SubscriptionOrderDetailRow(
                label = "\u652f\u4ed8\u65b9\u5f0f",
                value = order.payMethod.ifBlank { "-" },
                modifier = Modifier.padding(vertical = 6.dp),
            )
        }
        SubscriptionOrderDetailRow(
            label = "\u4ea4\u6613\u65f6\u95f4",
            value = order.tradeTime.ifBlank { "-" },
            modifier = Modifier.padding(vertical = 6.dp),
        )
        // The order number has no fallback and is shown as given. Its value text fills the row
        // width.
        SubscriptionOrderDetailRow(
            label = "\u8ba2\u5355\u7f16\u53f7",
            value = order.orderNo,
            modifier = Modifier.padding(vertical = 7.dp),
            valueModifier = Modifier.fillMaxWidth(),
        )
        SubscriptionOrderDetailRow(
            label = "\u9000\u6b3e\u89c4\u5219",
            value = order.refundRule.ifBlank { "-" },
            modifier = Modifier.padding(vertical = 7.dp),
            valueModifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
        )
        // The button needs both a non-blank refund rule and a status in
        // RefundStatusMapper.successStatuses. An order with a rule but a status outside that set
        // shows the rule text but gets no button.
        val refundRule = order.refundRule
        val showRefund = refundRule.isNotBlank() && order.status in RefundStatusMapper.successStatuses
        if (showRefund) {
            // The button is disabled while refreshing, and the same flag goes to its content slot.
            FidelityOutlineButton(
                onClick = onRefund,
                enabled = !isRefreshing,
                minHeight = 36.dp,
                color = Color(ImeMath.currentColors().colors.accent),
                style = ButtonEmphasis.STRONG,
                content = { ScreenContentSlot(isRefreshing, 3).Content() },
            )
        }
    }
}

/**
 * Shared row for the order card. The value always fills the width, because fillMaxWidth is added
 * after any valueModifier. textAlign affects only the value text.
 */
@Composable
private fun SubscriptionOrderDetailRow(
    label: String,
    value: String,
    modifier: Modifier,
    valueModifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = Color(0xFF000000).copy(alpha = 0.8f),
            fontSize = TutorialHelpers.Supporting,
            lineHeight = lineHeightFor(TutorialHelpers.Supporting),
        )
        Text(
            text = value,
            modifier = valueModifier.fillMaxWidth(),
            color = Color(0xFF000000).copy(alpha = 0.6f),
            fontSize = TutorialHelpers.Body,
            textAlign = textAlign,
            lineHeight = lineHeightFor(TutorialHelpers.Body),
        )
    }
}

/**
 * Customer-service card. serviceName and availableText are shown as given, and availableText is
 * appended after a fixed prefix.
 */
@Composable
internal fun VolumeAwareActionButton(
    serviceName: String,
    availableText: String,
    modifier: Modifier,
) {
    // The card is at least 64dp tall, with 12dp between its header row and its text block.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .background(Color(ImeMath.currentColors().colors.surface).copy(alpha = 0.8f), RoundedCornerShape(12.dp))
            .padding(horizontal = 21.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services skip the icon and read only
            // the text beside it.
            Image(
                painter = painterResource(id = R.drawable.mine_subscription_phone),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
            Text(
                text = "\u8054\u7cfb\u5ba2\u670d",
                color = Color(0xFF000000).copy(alpha = 0.6f),
                fontSize = TutorialHelpers.Body,
                fontWeight = FontWeight.Medium,
                lineHeight = lineHeightFor(TutorialHelpers.Body),
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = serviceName,
                color = Color(0xFF000000).copy(alpha = 0.6f),
                fontSize = TutorialHelpers.Body,
                fontWeight = FontWeight.Medium,
                lineHeight = lineHeightFor(TutorialHelpers.Body),
            )
            Text(
                text = "\u5728\u7ebf\u65f6\u95f4\uff1a$availableText",
                color = Color(0xFF000000).copy(alpha = 0.6f),
                fontSize = TutorialHelpers.Supporting,
                lineHeight = lineHeightFor(TutorialHelpers.Supporting),
            )
        }
    }
}
