package feature.mine.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valmetia.newime.feature.mine.MineViewModel

/**
 * Connects the Hilt-provided view model to MineScreen. All other parameters pass through
 * unchanged.
 */
@Composable
fun MineRoute(
    showVipBadge: Boolean,
    isVip: Boolean,
    expireText: String,
    showAccountTab: Boolean,
    onRenew: () -> Unit,
    onBenefit: () -> Unit,
    onHistory: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenMenu: (MineFeature) -> Unit,
    icpRecordText: String,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenPersonalInformationList: () -> Unit,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MineViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so state is not gathered in the
    // background.
    val mineState by viewModel.uiState.collectAsStateWithLifecycle()
    // Retry calls the view model's refresh, and the caller's content slot is rendered as the VIP
    // section.
    MineScreen(
        showVipBadge = showVipBadge,
        isVip = isVip,
        expireText = expireText,
        showAccountTab = showAccountTab,
        onRenew = onRenew,
        onBenefit = onBenefit,
        onHistory = onHistory,
        state = mineState,
        onOpenSettings = onOpenSettings,
        onOpenMenu = onOpenMenu,
        icpRecordText = icpRecordText,
        onOpenPrivacyPolicy = onOpenPrivacyPolicy,
        onOpenPersonalInformationList = onOpenPersonalInformationList,
        onRetry = viewModel::refresh,
        vipSection = content,
        modifier = modifier
    )
}
