/*
 * Lays out the mine screen as a full-height column: a top bar, the account header and a VIP card
 * sized to the available width, then a scrolling area. That area holds an optional header, a
 * refresh-error retry line, the menu card or an empty placeholder, and the footer actions. Most
 * taps reach the caller through onSelect with a MineAction. Retry, refresh, back and settings use
 * their own callbacks, and menu selection is written into selectedState.
 */
package feature.mine.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.config2.MineMenu
import app.remote.AccountLoginAction
import app.theme.appTheme
import app.ui2.AppUserInfoHeader
import app.ui2.ButtonEmphasis
import app.ui2.PageEmptyContent

@Composable
fun BoxScope.MineScreenBody(
    uiState: MineUiState,
    onRefresh: () -> Unit,
    header: (@Composable () -> Unit)?,
    onRetry: () -> Unit,
    onSelect: (MineAction) -> Unit,
    selectedState: MutableState<MineMenu>,
    loading: Boolean,
    menuLoading: Boolean,
    compact: Boolean,
    footerLabel: String,
    onBack: () -> Unit,
    onSettings: () -> Unit,
) {
    // account is uiState.showLoginHintCard; it feeds the header and, through its loginAction,
    // decides whether the header gets a login click.
    val account = uiState.showLoginHintCard
    Column(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
    ) {
        MineTopBar(onRefresh, { onSelect(MineAction.TopBarClick) })
        Spacer(Modifier.height(12.dp))
        // Only when loginAction equals NONE does the header get a press-clickable that sends
        // MineAction.Login; for any other value an empty Modifier is chained, adding no click
        // handling.
        AppUserInfoHeader(
            info = account,
            onlineColor = Color(appTheme().colors.mineStartColor),
            onRefresh = { onSelect(MineAction.RefreshAccount) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 58.dp)
                .then(if (account.loginAction == AccountLoginAction.NONE) Modifier.minePressClickable(ButtonEmphasis.MEDIUM, role = Role.Button, onClick = { onSelect(MineAction.Login) }) else Modifier),
        )
        Spacer(Modifier.height(20.dp))
        // BoxWithConstraints exposes maxWidth, the row width left after the 16dp side padding, so
        // MineVipCard can size itself to it.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            MineVipCard(uiState, onSelect, maxWidth)
        }

        // weight(1f) gives this column the height left below the fixed items, so only its content
        // scrolls while the top bar, header and VIP card stay put.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The caller's header appears only for a VIP whose state is not loading; otherwise a
            // 24dp gap stands in for it.
            if (uiState.isVip && !uiState.isLoading && header != null) {
                header()
                Spacer(Modifier.height(8.dp))
            } else {
                Spacer(Modifier.height(24.dp))
            }
            // Copying to a local lets the null check smart-cast the value.
            val refreshError = uiState.refreshError
            if (refreshError != null) {
                // The message gets a fixed suffix and tapping the row calls onRetry; padding comes
                // after the clickable, so the bottom 12dp is part of the tap area.
                Text(
                    text = "${refreshError}（点击重试）",
                    modifier = Modifier.fillMaxWidth().minePressClickable(ButtonEmphasis.MEDIUM, !loading, Role.Button, onRetry).padding(bottom = 12.dp),
                    color = appTheme().textColor(),
                )
            }
            // Keeps only menus whose key is in supportedMenuKeys, then sorts by order ascending,
            // e.g. orders 3, 1, 2 become 1, 2, 3; sortedWith is stable, so equal orders keep list
            // order.
            val menus = uiState.menus.filter { supportedMenuKeys.contains(it.key) }.sortedWith(compareBy { it.order })
            // An empty list here may come from filtering alone, and the placeholder offers
            // onRetry.
            if (menus.isEmpty()) {
                PageEmptyContent(
                    title = "暂无可用功能", onRetry = onRetry, modifier = Modifier.fillMaxWidth().heightIn(min = 240.dp), description = "请刷新后重试",
                    containerColor = Color.Transparent, showIcon = false,
                )
            } else {
                // Choosing a menu writes it straight into selectedState, which the caller owns.
                MineMenuCard(
                    menus, menuLoading, onSelect, null, { selectedState.value = it }, compact, uiState.customerServiceHours
                )
            }
            // The footer actions sit inside the scroll column, so they scroll with the menus.
            MineTopActions(footerLabel, onBack, onSettings)
        }
    }
}
