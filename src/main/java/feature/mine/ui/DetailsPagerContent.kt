/*
 * Renders one page of a two-page pager: page 0 shows the current subscription, or only the account
 * status, followed by customer-service details, and any other page index shows the order list.
 * DetailsPagerContent keeps every input as a constructor value and only reads them. The exceptions
 * are the two MutableState holders, into which taps write an identifier so that whoever owns those
 * states can act on it. Page 0 picks a single ContentState from the inputs, while the orders page
 * chooses between an error view, an empty view and the list. onRetry serves as the retry, refresh
 * and empty-state callback.
 */
package feature.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import app.config2.CustomerServiceConfig
import app.config2.PaymentManagement
import app.config2.SubscriptionDetail
import app.ime.util.ImeMath.currentColors
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import app.ui2.ButtonEmphasis
import app.config2.PayOrderDetail
import app.ui2.NetworkErrorContent
import app.ui2.PageEmptyContent

/**
 * selectedOrder and dialogState are star-projected but are cast to MutableState<String?> before
 * writing, so callers must pass String? states. orders may hold any type, because only
 * PayOrderDetail elements are shown.
 */
internal class DetailsPagerContent(
    private val subscriptionState: PaymentManagement,
    private val loading: Boolean,
    private val errorMessage: String?,
    private val orders: List<*>,
    private val onRetry: () -> Unit,
    private val cancellable: Boolean,
    private val selectedOrder: MutableState<*>,
    private val serviceConfig: CustomerServiceConfig,
    private val listState: LazyListState,
    private val selectedIds: Set<*>,
    private val dialogState: MutableState<*>
) {

    /**
     * The pager calls this with each page index. Page 0 takes the subscription branch and every
     * other index takes the orders branch; pagerScope is never read.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        if (page == 0) {
            val state = subscriptionState
            // Only the first SubscriptionDetail in the list counts, and a list without one yields
            // null.
            val currentSub = state.subscriptions.filterIsInstance<SubscriptionDetail>().firstOrNull()
            val subStatus = state.status
            val isSubscribed = subStatus.subscribed
            // The order of the checks sets the precedence: a loaded subscription wins over loading
            // and over an error. For example, currentSub null, loading true and an error set gives
            // Loading, not Error. StatusOnly is reached only when there is no subscription,
            // nothing is loading and there is no error.
            val contentState = when {
                currentSub != null -> ContentState.Content
                loading -> ContentState.Loading
                errorMessage != null -> ContentState.Error
                isSubscribed -> ContentState.StatusOnly
                else -> ContentState.Empty
            }
            // The column scrolls so that tall content plus the service block still fits the page.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .semantics {
                        // Exposes the chosen state's enum name, such as "Loading", to
                        // accessibility services and UI tests.
                        stateDescription = contentState.name
                    },
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                when (contentState) {
                    ContentState.Content -> {
                        // This cannot fail, because Content is chosen only when currentSub is
                        // non-null; it gives a non-null value inside this branch.
                        val sub = checkNotNull(currentSub)
                        val orderStatus = sub.status
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 14.dp)
                                .background(
                                    color = Color(currentColors().colors.surface).copy(alpha = 0.8f),
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(7.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // A refresh error is shown above details that are already loaded, so
                            // old data stays visible.
                            errorMessage?.let {
                                Text(text = it, color = MaterialTheme.colorScheme.error)
                            }
                            // A blank status is shown as "-", and so is a blank sign time below.
                            SubscriptionDetailRow(
                                label = "订阅状态",
                                value = if (orderStatus.isNotBlank()) orderStatus else "-"
                            )
                            val signTime = sub.signTime
                            SubscriptionDetailRow(
                                label = "订阅时间",
                                value = if (signTime.isNotBlank()) signTime else "-"
                            )
                        }
                        // The button appears only when the status equals this exact literal; any
                        // other value, including blank, shows no button.
                        if (orderStatus == "已签约") {
                            // This is the inverse of cancellable and is passed as the button's
                            // third argument, so cancellable true passes false.
                            val canSuspend = !cancellable
                            // The button asks to end this subscription's agreement (the page confirms it).
                            @Suppress("UNCHECKED_CAST")
                            FidelityOutlineButton(
                                { (selectedOrder as MutableState<String?>).value = sub.externalAgreementNo },
                                Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(horizontal = 16.dp),
                                canSuspend,
                                36.dp,
                                color = Color(currentColors().colors.accent),
                                style = ButtonEmphasis.STRONG,
                            ) { with(PrimaryButtonLabel(cancellable, false)) { invoke() } }
                        }
                    }
                    // Nothing is drawn in this slot, but the customer-service block below is still
                    // rendered.
                    ContentState.Loading -> {}
                    ContentState.Error -> {
                        // This branch is reached only with no subscription, no loading and a
                        // non-null errorMessage; the error view's action calls onRetry.
                        NetworkErrorContent(
                            "订阅详情加载失败", errorMessage.orEmpty(), onRetry,
                            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        )
                    }
                    // The account is subscribed but has no SubscriptionDetail, so a fixed status
                    // label is shown together with the VIP times from status.
                    ContentState.StatusOnly -> {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 14.dp)
                                .background(
                                    color = Color(currentColors().colors.surface).copy(alpha = 0.8f),
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(7.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            SubscriptionDetailRow(
                                label = "订阅状态",
                                value = "已订阅"
                            )
                            // Blank VIP start or end times fall back to "-".
                            val startTime = subStatus.vipStartTime
                            SubscriptionDetailRow(
                                label = "会员生效时间",
                                value = if (startTime.isNotBlank()) startTime else "-"
                            )
                            val vipEnd = subStatus.vipEndTime
                            SubscriptionDetailRow(
                                label = "会员到期时间",
                                value = if (vipEnd.isNotBlank()) vipEnd else "-"
                            )
                        }
                    }
                    ContentState.Empty -> {
                        // The empty state's action calls onRetry and is enabled only while
                        // cancellable is false.
                        SubscriptionEmptyState(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(top = 48.dp),
                            onClick = onRetry,
                            enabled = !cancellable
                        )
                    }
                }
                // The service block is rendered after every ContentState, and a blank phone or
                // blank hours value is replaced by the placeholder literal.
                val service = serviceConfig
                val phone = service.support.phone
                val customerPhone = if (phone.isBlank()) "暂未配置" else phone
                val social = service.support.subscriptionPageHours
                val socialValue = if (!social.isBlank()) social else "暂未配置"
                VolumeAwareActionButton(
                    serviceName = customerPhone,
                    availableText = socialValue,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)
                )
            }
        } else {
            // The orders page fills the pager page and switches among error, empty and list views.
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                when {
                    // The full-page error appears only when not loading, an error is set and there
                    // are no orders; with orders present, the error becomes the first list item
                    // instead.
                    !loading && errorMessage != null && orders.isEmpty() -> {
                        NetworkErrorContent(
                            title = "订单详情加载失败",
                            message = errorMessage,
                            onRefresh = onRetry
                        )
                    }
                    // Any non-loading empty list reaches this view, since the error case has
                    // already been taken above.
                    !loading && orders.isEmpty() -> {
                        PageEmptyContent(
                            "暂无订单记录",
                            onRetry,
                            message = "请刷新后重试"
                        )
                    }
                    else -> {
                        // The refresh indicator shows only when loading with existing orders.
                        // Loading with an empty list also lands here, because both branches above
                        // require !loading, so it shows an empty list with no indicator. For
                        // example, loading true with 0 orders gives isRefreshing false.
                        val noOrders = loading && orders.isNotEmpty()
                        PullToRefreshBox(
                            isRefreshing = noOrders,
                            onRefresh = onRetry,
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // Each order's card; a refund asks for confirmation (dialogState holds
                            // the order number) and is shown as running while its order is in selectedIds.
                            @Suppress("UNCHECKED_CAST")
                            val pendingRefund = dialogState as MutableState<String?>
                            // listState is owned by the caller, so the scroll position survives
                            // recomposition and page switches.
                            LazyColumn(
                                state = listState,
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // The error text is the first item, so it sits above the orders
                                // that are still shown.
                                errorMessage?.let { message -> item { Text(text = message, color = MaterialTheme.colorScheme.error) } }
                                // Elements that are not PayOrderDetail are dropped. orderNo serves
                                // as the item key, so values must be unique, because LazyColumn
                                // rejects duplicate keys. A card's second argument is true while
                                // its orderNo is in selectedIds, and a tap writes that orderNo
                                // into dialogState.
                                items(orders.filterIsInstance<PayOrderDetail>(), key = { it.orderNo }) { order ->
                                    VolumeAwareInfoCard(order, order.orderNo in selectedIds) { pendingRefund.value = order.orderNo }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
