/*
 * Lays out a two-tab row above a horizontal pager inside a column. Each tab is shown as selected
 * when the pager's current page equals its index, and a click passes that index to onPageSelected.
 * Each pager page is built from most of the remaining constructor values, which are passed to
 * DetailsPagerContent along with the page index.
 */
package feature.mine.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import app.config2.CustomerServiceConfig
import app.config2.PaymentManagement

internal class SubscriptionDetailsScaffold(
    private val pagerState: PagerState,
    private val onPageSelected: (Int) -> Unit,
    private val onNavigateBack: CoroutineScope,
    private val headerContent: PaymentManagement,
    private val enabled: Boolean,
    private val title: String?,
    private val pages: List<*>,
    private val onRetry: () -> Unit,
    private val loading: Boolean,
    private val selectedIndex: MutableState<*>,
    private val state: CustomerServiceConfig,
    private val listState: LazyListState,
    private val keys: Set<*>,
    private val scrollState: MutableState<*>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Selection is read from pagerState on every recomposition, and weight(1f) splits the
        // row's width evenly between the tabs.
        val subscriptionPageTab: @Composable RowScope.(Int, String) -> Unit = { page, label ->
            FidelityTab(
                text = label,
                selected = pagerState.currentPage == page,
                onClick = { onPageSelected(page) },
                modifier = Modifier.weight(1f)
            )
        }
        // The tabs are centered with 14dp between them and aligned to the top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp, bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            // These indices must match the pager's page order, because selection compares them
            // with currentPage.
            subscriptionPageTab(0, "订阅详情")
            subscriptionPageTab(1, "订单详情")
        }
        // weight(1f) gives the pager all column height left below the tabs. The page count comes
        // from pagerState, not from the two tabs.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) { page -> DetailsPagerContent(headerContent, enabled, title, pages, onRetry, loading, selectedIndex, state, listState, keys, scrollState)(this, page) }
    }
}
