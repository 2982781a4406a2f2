/*
 * Renders the home screen's skin tab. ThemeTab wraps an optional header and the skin grid in
 * pull-to-refresh, and ThemeSkinGrid hands the layout to ThemeSkinGridContent. Each ThemeSkinCard
 * shows a preview, the skin name and, when needed, a status band. A card turns its delivery stage,
 * selection and resolved SkinSource into one status text. That text is the visible band, the
 * accessibility description and the click label. ThemeTab's refresh counter travels down as
 * currentPage to the preview content.
 */
package app.home.state

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.ThemeSkinConfig
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles
import app.ui2.ButtonEmphasis

/**
 * Full-width band whose text colour is the palette's onDark, so callers pass a dark background,
 * such as the black one ThemeSkinCard uses.
 */
@Composable
fun SkinStatusLabel(
    text: String,
    backgroundColor: Color,
    modifier: Modifier,
) {
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        color = Color(ImeMath.currentColors().colors.onDark),
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        lineHeight = TextStyles.lineHeightFor(14.sp)
    )
}

/**
 * 皮肤项目组件（详细信息）
 */
@Composable
fun ThemeSkinCard(
    skin: ThemeSkinConfig,
    currentPage: Int,
    isSelected: Boolean,
    remoteId: String?,
    deliveryState: SkinDeliveryState?,
    onSkinClick: () -> Unit,
    onTryKeyboard: () -> Unit,
) {
    // A null deliveryState gives a null stage, which is not in the list, so no delivery counts as
    // not downloading; FAILED counts as not downloading too.
    val isDownloading = deliveryState?.stage in listOf(
        DownloadStatus.DOWNLOADING,
        DownloadStatus.INSTALLING
    )
    val actionKind = SkinResolver.resolveSkinSource(skin, remoteId)
    // With no stage, the text names the next action: a selected skin offers trying the keyboard,
    // and other skins follow the resolved source. Active stages offer cancelling, and FAILED
    // offers a retry.
    val statusText = when (deliveryState?.stage) {
        null -> if (isSelected) {
            "试用键盘"
        } else {
            when (actionKind) {
                SkinSource.BUILT_IN -> "点击使用"
                SkinSource.USE_INSTALLED -> "已安装 · 使用"
                SkinSource.DOWNLOAD -> "下载使用"
                SkinSource.UNAVAILABLE -> "暂不可用"
            }
        }
        // Shows the percentage when known, for example 42 gives 下载 42% · 点击取消, and falls back to a
        // generic text when progressPercent is null.
        DownloadStatus.DOWNLOADING -> deliveryState?.progressPercent
            ?.let { "下载 $it% · 点击取消" }
            ?: "下载中 · 点击取消"
        DownloadStatus.INSTALLING -> "校验安装 · 点击取消"
        DownloadStatus.FAILED -> "失败 · 重试"
    }
    // Disabled only when not selected, with no download or install running, and the source is
    // UNAVAILABLE, so a FAILED stage on an UNAVAILABLE skin is disabled too.
    val actionEnabled = isSelected || isDownloading || actionKind != SkinSource.UNAVAILABLE

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                contentDescription = statusText
                role = Role.Button
                selected = isSelected
                // Progress and stage changes are announced politely, but only while a delivery
                // state exists.
                if (deliveryState != null) {
                    liveRegion = LiveRegionMode.Polite
                }
            }
            .clickable(
                enabled = actionEnabled,
                onClickLabel = statusText,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, actionEnabled) {
                    // Only a selected, idle card tries the keyboard; every other click, including
                    // cancel and retry, goes to onSkinClick.
                    if (isSelected && deliveryState == null) {
                        onTryKeyboard()
                    } else {
                        onSkinClick()
                    }
                }
            ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The preview keeps width to height at 1.3125, so a 210 dp wide card gets a 160 dp tall
        // preview.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.3125f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(ImeMath.currentColors().colors.surfaceVariant)),
            propagateMinConstraints = false
        ) {
            with(ThemeSkinCardContent(skin, currentPage, isSelected)) { invoke() }
        }

        Text(
            text = skin.name,
            modifier = Modifier.fillMaxWidth(),
            color = Color(ImeMath.currentColors().colors.textTitle),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 25.sp
        )

        // The band shows during or after a delivery, or when the card is disabled; idle enabled
        // cards keep their status only in semantics.
        if (deliveryState != null || !actionEnabled) {
            SkinStatusLabel(
                text = statusText,
                backgroundColor = Color.Black,
                modifier = Modifier
            )
        }
    }
}

@Composable
fun ThemeSkinGrid(
    uiState: HomeUiState,
    currentPage: Int,
    onSkinClick: (ThemeSkinConfig) -> Unit,
    onTryKeyboard: () -> Unit,
    modifier: Modifier
) {
    val density = LocalDensity.current
    // 18 sp scaled by the font scale, e.g. 18 dp at scale 1 and 27 dp at 1.5; only its raw float
    // is passed on.
    val preferredMinWidth = with(density) {
        18.sp.toDp()
    }

    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        with(ThemeSkinGridContent(preferredMinWidth.value, uiState, currentPage, onSkinClick, onTryKeyboard)) { invoke() }
    }
}

/**
 * 皮肤页签（下拉刷新）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThemeTab(
    uiState: HomeUiState,
    onSkinClick: (ThemeSkinConfig) -> Unit,
    onRefresh: () -> Unit,
    header: (@Composable () -> Unit)?,
    onTryKeyboard: () -> Unit,
    modifier: Modifier
) {
    // Bumped on every refresh so the skin previews are rebuilt
    val refreshCount = remember { mutableIntStateOf(0) }

    PullToRefreshBox(
        isRefreshing = uiState.isThemeRefreshing,
        onRefresh = {
            if (!uiState.isThemeRefreshing) {
                // Counted only when no refresh is running, so repeated pulls during one refresh
                // neither bump it twice nor call onRefresh again; it restarts at 0 if ThemeTab
                // leaves composition.
                refreshCount.intValue += 1
                onRefresh()
            }
        },
        modifier = modifier
    ) {
        Column {
            header?.invoke()
            ThemeSkinGrid(
                uiState = uiState,
                currentPage = refreshCount.intValue,
                onSkinClick = onSkinClick,
                onTryKeyboard = onTryKeyboard,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
