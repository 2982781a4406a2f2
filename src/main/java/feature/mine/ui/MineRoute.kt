/*
 * Bridges MineViewModel and MineScreen. It collects the view model's UI state and forwards it,
 * along with every caller-supplied flag, text and callback, unchanged. The view model's refresh
 * becomes the screen's refresh action.
 */
package feature.mine.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import app.config2.MineMenu
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valmetia.newime.feature.mine.MineViewModel

@Composable
fun MineRoute(
    showUpdateBadge: Boolean,
    showDescription: Boolean,
    title: String,
    showVoiceReadingGuide: Boolean,
    onGuideConfirm: () -> Unit,
    onGuideDismiss: () -> Unit,
    onAction: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenMenu: (MineMenu) -> Unit,
    icpRecordText: String,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenPersonalInformationList: () -> Unit,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MineViewModel,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new emission recomposes this route.
    val mineState by viewModel.uiState.collectAsStateWithLifecycle()
    // The caller's content slot is drawn by MineScreen as its VIP card area.
    MineScreen(
        showUpdateBadge = showUpdateBadge,
        showDescription = showDescription,
        title = title,
        showVoiceReadingGuide = showVoiceReadingGuide,
        onGuideConfirm = onGuideConfirm,
        onGuideDismiss = onGuideDismiss,
        onAction = onAction,
        uiState = mineState,
        onOpenSettings = onOpenSettings,
        onOpenMenu = onOpenMenu,
        icpRecordText = icpRecordText,
        onOpenPrivacyPolicy = onOpenPrivacyPolicy,
        onOpenPersonalInformationList = onOpenPersonalInformationList,
        onRefresh = viewModel::refresh,
        vipCardContent = content,
        modifier = modifier
    )
}
