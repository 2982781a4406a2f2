/*
 * Renders the tutorial page in Compose, choosing between an error view, an empty view and a list
 * of video cards based on a TutorialUiState, and sends taps to caller callbacks. TutorialScreen
 * flattens the video groups into uniquely keyed rows and checks each video's URL before opening
 * it. Blocked taps and refresh failures appear through two AppMessageHost instances fed by local
 * message state. Cards and the header scale their text, padding and play button from the available
 * width against a 345 dp reference. Every clickable part uses tutorialPressClickable for the
 * shared pressed-scale effect.
 */
package app.tutorial

import app.config2.RemoteConfigMapper
import app.config2.TutorialVideo
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui2.AppMessageHost
import app.ui2.ButtonEmphasis
import app.ui2.DialogStyle
import app.ui2.NetworkErrorContent
import app.ui2.PageEmptyContent
import app.ui2.appCopy
import app.ui2.getAppPageBackground
import app.ui3.TutorialDetailCallbacks
import androidx.compose.foundation.shape.RoundedCornerShape

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 教程页实现层。
 *
 * 负责渲染视频列表、视频详情和教程相关交互。
 */
@Composable
internal fun TutorialScreen(
    uiState: TutorialUiState,
    onOpenVideo: (TutorialVideo) -> Unit,
    onOpenMember: () -> Unit,
    onOpenWeb: (title: String, url: String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier
) {
    val emptyTitle = appCopy("tutorial.emptyTitle", "暂无教程视频")
    val unconfiguredUrl = appCopy("tutorial.unconfiguredUrl", "视频地址未配置")
    val untrustedUrl = appCopy("tutorial.untrustedUrl", "视频地址不受信任")

    // A load error takes precedence over everything else: the error view replaces the whole page
    // and nothing below runs.
    uiState.errorMessage?.let { message ->
        NetworkErrorContent("教程加载失败", message, onRetry, modifier)
        return
    }

    // The empty view is shown only after loading has finished, and because all on an empty
    // collection is true, a state with no groups at all also lands here; while loading, an empty
    // list renders just the header.
    if (!uiState.isLoading && uiState.videoGroups.all { it.videos.isEmpty() }) {
        PageEmptyContent(title = emptyTitle, onRefresh = onRetry, modifier = modifier, message = "暂无可用的教程内容")
        return
    }
    var noticeMessage by remember { mutableStateOf<String?>(null) }
    var dialogMessage by remember { mutableStateOf<String?>(null) }
    // Keyed on refreshError, so the notice is set again only when the error value changes; a null
    // error leaves any current notice as it is.
    LaunchedEffect(uiState.refreshError) {
        uiState.refreshError?.let { noticeMessage = it }
    }
    // Each host's dismiss callback resets its message to null so the same host can show a later
    // message.
    AppMessageHost(noticeMessage, { noticeMessage = null })
    AppMessageHost(dialogMessage, { dialogMessage = null }, DialogStyle.DIALOG)
    val groups = uiState.videoGroups
    val videoItems = remember(groups) {
        // 同一视频出现多次时追加序号，保证列表 key 唯一。
        val keyCounts = mutableMapOf<String, Int>()
        groups
            .flatMap { it.videos.filterIsInstance<TutorialVideo>() }
            .map { video ->
                val count = keyCounts.getOrDefault(video.id, 0)
                // Counting per id: a video with id a seen twice yields the keys video:a:0 and
                // video:a:1.
                keyCounts[video.id] = count + 1
                TutorialVideoRow(
                    key = "video:${video.id}:$count",
                    video = video
                )
            }
    }
    // Remembered so the cards receive a stable lambda, rebuilt only when either localized string
    // or onOpenVideo changes.
    val openVideo = remember(unconfiguredUrl, untrustedUrl, onOpenVideo) {
        { video: TutorialVideo ->
            when {
                // Checks run in order, blank URL first and then isTrustedUrl, and only a video
                // passing both reaches onOpenVideo; the first case shows a notice, the second a
                // dialog.
                video.videoUrl.isBlank() -> noticeMessage = unconfiguredUrl
                !RemoteConfigMapper.isTrustedUrl(video.videoUrl) -> dialogMessage = untrustedUrl
                else -> onOpenVideo(video)
            }
            // The trailing Unit keeps the when a statement, since its branches are assignments,
            // and fixes the lambda's return type as Unit.
            Unit
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(getAppPageBackground())
            .semantics { contentDescription = "教程页" }
    ) {
        // Disabled while loading; a tap first clears both pending messages so neither host is
        // still showing when the member flow opens.
        TutorialBrandHeader(
            enabled = !uiState.isLoading,
            onClick = {
                noticeMessage = null
                dialogMessage = null
                onOpenMember()
            }
        )
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // The list position is passed on as index so each card cycles through the theme colour
            // lists.
            itemsIndexed(items = videoItems, key = { _, item -> item.key }) { index, item ->
                TutorialVideoCard(
                    video = item.video,
                    index = index,
                    modifier = Modifier.tutorialPressClickable { openVideo(item.video) }
                )
            }
        }
    }
}

@Composable
private fun TutorialVideoCard(
    video: TutorialVideo,
    index: Int,
    modifier: Modifier
) {
    // The suffixes follow the same checks as openVideo, in the same order, so the label shows in
    // advance which outcome a tap will have.
    val title = when {
        video.videoUrl.isBlank() -> "${video.title}（未配置）"
        !RemoteConfigMapper.isTrustedUrl(video.videoUrl) -> "${video.title}（不受信任）"
        else -> video.title
    }
    BoxWithConstraints(
        modifier = modifier.clip(RoundedCornerShape(16.dp))
            .background(ImeMath.currentColors().styles.tutorialCardColors.let { Color(it[index % it.size]) })
    ) {
        // Sizes scale linearly from a 345 dp reference with a floor: at 345 dp wide the button is
        // 56 dp, while at 300 dp the scaled 48 is raised to the 54 dp minimum.
        val playSize = kotlin.math.max(54, (maxWidth.value * 56f / 345f).toInt())
        // Read here: the row's own scopes hide the constraints' width.
        val cardWidth = maxWidth.value
        val playIconSize = kotlin.math.max(20, (maxWidth.value * 22f / 345f).toInt())
        val titleSize = kotlin.math.max(18, (maxWidth.value * 20f / 345f).toInt())
        val playBackground = ImeMath.currentColors().styles.tutorialCardColors.let { Color(it[index % it.size]) }
        // Insets follow the same rule: at 345 dp wide start, end and bottom are 26, 32 and 22 dp,
        // and at 200 dp they become 16, 18 and 12 dp after their floors apply.
        Row(modifier = Modifier.fillMaxSize().padding(start = kotlin.math.max(16, (maxWidth.value * 26f / 345f).toInt()).dp, end = kotlin.math.max(16, (maxWidth.value * 32f / 345f).toInt()).dp, bottom = kotlin.math.max(12, (maxWidth.value * 22f / 345f).toInt()).dp), verticalAlignment = Alignment.Bottom) {
            Column(modifier = Modifier.weight(1f).padding(end = kotlin.math.max(12, (cardWidth * 14f / 345f).toInt()).dp), verticalArrangement = Arrangement.spacedBy(kotlin.math.max(6, (cardWidth * 8f / 345f).toInt()).dp)) {
                // Line height is the title size plus 8, so a 20 sp title gets 28 sp; the title
                // stays on one line and is cut with an ellipsis.
                Text(text = title, color = Color.White, fontSize = titleSize.sp, fontWeight = FontWeight.Medium, lineHeight = (titleSize + 8).sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                TutorialWatchLabel(index = index)
            }
            Box(modifier = Modifier.size(playSize.dp).clip(CircleShape).background(playBackground), contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Outlined.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(playIconSize.dp))
            }
        }
    }
}

@Composable
private fun TutorialWatchLabel(
    index: Int,
    modifier: Modifier = Modifier
) {
    // Text colour cycles through tutorialActionColors by index, separately from the card palette,
    // while the pill background is a single theme colour.
    val labelColors = ImeMath.currentColors().styles.tutorialActionColors
    Text(
        text = "点击观看",
        color = Color(labelColors[index % labelColors.size]),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 20.sp,
        modifier = modifier.background(Color(ImeMath.currentColors().colors.tutorialActionBackground), RoundedCornerShape(28.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

@Composable
private fun TutorialBrandHeader(
    enabled: Boolean,
    onClick: () -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // Uses the same width formula as the card title, so header and card titles have the same
        // size at any width.
        val titleSize = kotlin.math.max(18, (maxWidth.value * 20f / 345f).toInt()).sp
        Text(
            text = ImeMath.currentColors().brand.tutorialTitle,
            fontSize = titleSize,
            fontWeight = FontWeight.Medium,
            lineHeight = (titleSize.value + 8).sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .tutorialPressClickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = 15.dp, vertical = 10.dp)
        )
    }
}

/**
 * 按下时轻微缩小并触发点击反馈的点击修饰符。
 */
@Composable
internal fun Modifier.tutorialPressClickable(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    // Remembered per call site so the press state survives recomposition and is shared by
    // clickable and the scale animation.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Pressing animates the scale from 1 to 0.97 over 80 ms, and releasing animates it back the
    // same way.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.97f else 1f,
        animationSpec = tween(durationMillis = 80),
        label = "tutorialPress"
    )
    // With indication set to null the default ripple is dropped, leaving the scale as the only
    // visual press feedback; onClick is passed through rememberInteractionHapticClick with MEDIUM
    // emphasis.
    return scale(pressScale).clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, onClick = onClick)
    )
}
