/*
 * Draws the tutorial detail page from a lookup state that the caller derives. A Content state
 * opens the video player with that video's title and address. Every other state falls back to the
 * scaffolded page with a refresh placeholder. Both branches send back navigation to the same
 * callbacks object, and the retry action goes up to the caller through onRetry.
 */
package app.tutorial

import app.config2.RemoteConfigMapper
import app.config2.TutorialVideo
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui2.AppMessageHost
import app.ui2.appPageScaffold
import app.ui2.ButtonEmphasis
import app.ui2.DialogStyle
import app.ui2.NetworkErrorContent
import app.ui2.PageEmptyContent
import app.ui2.VideoContentScreen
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
 * The screen holds no state of its own: it only chooses a layout for the state it is given, and it
 * leaves reloading to the caller.
 */
@Composable
internal fun TutorialDetailScreen(
    videoState: TutorialVideoContentState,
    callbacks: TutorialDetailCallbacks,
    onRetry: () -> Unit,
    modifier: Modifier
) {
    // Only a Loaded state shows the player. Any other state shows the detail page, with the error
    // text for Error and the loading text otherwise.
    when (videoState) {
        is Content -> {
            // The smart cast from the when branch exposes the video; its title and videoUrl go to
            // the player unchanged.
            val video = videoState.video
            // The player takes the same callbacks as the fallback page, so back navigation behaves
            // the same way in both branches.
            VideoContentScreen(
                title = video.title,
                videoUrl = video.videoUrl,
                onBack = callbacks,
                modifier = modifier
            )
        }

        else -> {
            // The semantics description labels the whole page for accessibility services, in
            // addition to the visible title.
            appPageScaffold(
                title = "教程详情",
                onBack = callbacks,
                modifier = modifier.semantics { contentDescription = "教程详情页" },
                // The state content fills the page and scrolls itself: a scrolling page around it
                // would measure it without a height bound.
                scrollable = false,
            ) {
                // The refresh button, labelled "重试", calls onRetry, which the route wires to the
                // view model's refresh.
                PageEmptyContent(
                    title = (videoState as? Error)?.message
                        ?: "教程加载中",
                    onRefresh = onRetry,
                    message = "",
                    refreshText = "重试"
                )
            }
        }
    }
}

