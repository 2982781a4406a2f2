/*
 * Shows a promotional video with overlays on a member screen, plus a pressable reload button.
 * MemberPromoVideo reuses the player in AppUtils2.sharedHolder when its URL matches and it is not
 * released; otherwise it makes a new MediaPlayerController and stores it there. A TextureView tied
 * to that player through VideoSurfaceListener sits under a cover image, a status message and a
 * bottom gradient, and lifecycle resume starts playback. After a failure with a valid URL, the
 * caller's content lambda gets a retry callback as its receiver. MemberRewardButton is a button
 * whose label reports the load failure and offers a reload.
 */
package app.member

import android.media.AudioManager
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.action.AppUtils2
import app.ime.util2.logDebug
import app.misc.rememberInteractionHapticClick
import app.ui3.UrlUtils
import androidx.compose.foundation.shape.RoundedCornerShape
import com.valmetia.newime.feature.member.MemberPromoVideoDisposeEffect
import com.valmetia.newime.feature.member.MemberPromoVideoPauseOrDisposeEffect
import app.config2.MemberPlan
import app.config2.MemberVideoMaterial
import app.config2.PaymentChannel
import app.ui.AppTextSize
import app.ui.appLineHeight
import app.ui2.ButtonEmphasis
import app.ui2.RemoteImage
import com.ggdfwl.imezmsrf.R

@Composable
internal fun MemberPromoVideo(
    material: MemberVideoMaterial,
    autoPlay: Boolean,
    content: @Composable (() -> Unit)?.() -> Unit,
) {
    val videoUrl = material.videoUrl
    // Keyed on videoUrl, so the reload counter goes back to 0 whenever the URL changes; the
    // counter is part of the player and view keys.
    val reloadState = remember(videoUrl) { mutableIntStateOf(0) }
    val context = LocalContext.current
    // Runs again when the URL or the reload count changes, e.g. a retry that bumps the count from
    // 0 to 1 reruns this block.
    val player = remember(videoUrl, reloadState.intValue) {
        // Only this trimmed copy is compared with the holder's url; the blank and validity checks
        // below use the untrimmed videoUrl.
        val url = videoUrl.trim()
        val prepared = AppUtils2.sharedHolder?.takeIf {
            it.url == url && !it.released
        } ?: run {
            // The old holder is released only when canRecover is false; one that can still recover
            // is left unreleased while the new controller takes the shared slot.
            AppUtils2.sharedHolder?.takeIf { !it.canRecover }?.release()
            MediaPlayerController(url).also { AppUtils2.sharedHolder = it }
        }
        // While canRecover stays true, the lifecycle effect drives play and pause.
        prepared.canRecover = true
        // The audio manager comes from the application context, not from the composable's context.
        prepared.audioManager = context.applicationContext
            .getSystemService(AudioManager::class.java)
        logDebug("Acquired prepared=${prepared.isPrepared}")
        prepared
    }
    // A new TextureView is built only when the player changes, so the surface listener always
    // targets the current player.
    val textureView = remember(player) {
        TextureView(context).apply { surfaceTextureListener = VideoSurfaceListener(player) }
    }
    // On dispose the player stops recovering and is released, unless it is the preloaded shared
    // holder that can resume.
    DisposableEffect(player) { MemberPromoVideoDisposeEffect(player) }
    // Resuming calls play with autoPlay. Pausing or leaving composition deactivates the player.
    LifecycleResumeEffect(player, autoPlay) {
        // A player whose canRecover was cleared, for example by the dispose effect, is not
        // restarted on resume.
        if (player.canRecover) {
            player.play(autoPlay)
        }
        MemberPromoVideoPauseOrDisposeEffect(this, player)
    }
    // Bumping the reload key recreates the player and the video view.
    val onRetry: (() -> Unit)? = if (player.showPlaceholder.value && UrlUtils.isValidUrl(videoUrl)) {
        { reloadState.intValue++ }
    } else {
        // A null receiver tells content that no retry applies: either no placeholder is shown or
        // the URL is not valid.
        null
    }
    // Width is capped at MaxContentWidth and height is fixed at 557dp; clipToBounds trims a video
    // that grows taller than the box.
    Box(
        modifier = Modifier
            .widthIn(max = MemberRouteScreen.MaxContentWidth)
            .fillMaxWidth()
            .height(557.dp)
            .clipToBounds()
            .background(collectColors().background),
    ) {
        // Keying the view on the reload count forces AndroidView to rebuild and call its factory
        // with the new textureView.
        key(videoUrl, reloadState.intValue) {
            // Height follows the width through videoRatio: a 360dp width with a ratio of 0.5 gives
            // 720dp, and the excess is clipped by the box.
            AndroidView(
                factory = { textureView },
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(unbounded = true)
                    .aspectRatio(player.videoRatio.value),
            )
        }
        // The cover and the message are drawn only while showCover is false, on top of the video
        // view.
        if (!player.showCover.value) {
            if (material.coverUrl.isNotBlank()) {
                RemoteImage(material.coverUrl, Modifier.fillMaxSize(), ContentScale.Crop)
            }
            val placeholder = player.showPlaceholder
            // The message appears on a load failure or when no URL is set; when the placeholder is
            // set, the failure text wins even if the URL is blank.
            if (placeholder.value || videoUrl.isBlank()) {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .offset(y = 12.5.dp)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(R.drawable.figma_member_video_play),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                    )
                    Text(
                        text = if (placeholder.value) "视频加载失败" else "会员介绍暂未配置",
                        color = collectColors().textPrimary,
                        fontSize = AppTextSize.Body,
                        fontWeight = FontWeight.Medium,
                        lineHeight = appLineHeight(AppTextSize.Body, 1.3888888f),
                    )
                }
            }
        }
        // A 142dp gradient from transparent to 50% black; it is declared last, so it covers the
        // bottom of both the video and the cover.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(142.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.50f)),
                    ),
                ),
        )
    }
    // content runs outside the Box with onRetry as its receiver, so the caller's parent lays it
    // out after the video area.
    onRetry.content()
}

@Composable
internal fun MemberRewardButton(
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The press state only drives the 0.97 scale; the indication is null, so this shrink is the
    // only visual press feedback.
    val pressed by interactionSource.collectIsPressedAsState()
    val roundedModifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .scale(if (pressed) 0.97f else 1f)
            .background(collectColors().primary, RoundedCornerShape(24.dp))
    // Wraps onClick so a click also gives medium-emphasis haptic feedback.
    val hapticClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, onClick = onClick)
    Box(
        modifier = roundedModifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = hapticClick,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label announces the load failure and asks for a reload, matching the retry case in
        // MemberPromoVideo.
        Text(
            text = "视频加载失败，重新加载",
            color = collectColors().textPrimary,
            fontSize = AppTextSize.Button,
            textAlign = TextAlign.Center,
            lineHeight = appLineHeight(AppTextSize.Button),
        )
    }
}
