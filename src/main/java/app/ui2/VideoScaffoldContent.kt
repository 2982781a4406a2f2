/*
 * Shows a video for a URL inside a full-size overlay box, or an error text instead when the URL is
 * blank or not accepted by RemoteConfigMapper.isTrustedUrl. The player view is built by
 * VideoPlayerLambda, which receives the shared loading, error, progress and other states. The
 * spinner and error overlay drawn above the player read loading and errorVisible. Retrying goes
 * through retryCount, which keys the player block, so a changed count rebuilds the view.
 */
package app.ui2

import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import app.ime.util.ImeMath
import app.config2.RemoteConfigMapper
import app.misc.rememberInteractionHapticClick

internal class VideoScaffoldContent(
    private val url: String,
    private val html: String,
    private val text: String,
    private val errorVisible: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val progress: MutableIntState,
    private val pageState: MutableState<*>,
    private val lifecycle: Lifecycle,
    private val settings: MutableState<*>,
    private val visible: MutableState<*>,
    private val retryCount: MutableIntState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // A blank URL returns before any player is created and shows html as error text.
        if (url.isBlank()) {
            Text(text = html, color = MaterialTheme.colorScheme.error)
            return
        }
        // The trust check runs before the view exists, so a rejected URL never reaches the player.
        if (!RemoteConfigMapper.isTrustedUrl(url)) {
            Text(text = text, color = MaterialTheme.colorScheme.error)
            return
        }
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Color(ImeMath.currentColors().colors.videoOverlay)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The player view is recreated whenever the URL or the retry counter changes.
            key(url, retryCount.intValue) {
                // Remembering the factory keeps the same instance across recompositions as long as
                // neither the URL nor any of the listed states changes.
                val factory =
                    remember(
                        errorVisible,
                        loading,
                        progress,
                        pageState,
                        lifecycle,
                        settings,
                        url,
                        visible,
                    ) {
                        @Suppress("UNCHECKED_CAST")
                        (VideoPlayerLambda(url, lifecycle, errorVisible, loading, progress, pageState, settings, visible) as (android.content.Context) -> VideoView)
                    }
                // onRelease stops playback when the view leaves composition, including when the
                // key above changes, so an old player does not keep running alongside its
                // replacement.
                AndroidView(
                    factory = factory,
                    modifier = Modifier.fillMaxSize(),
                    onRelease = { view: VideoView -> view.stopPlayback() },
                )
            }
            if (loading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            // The error column is drawn after the player and the spinner in the Box, so it sits on
            // top of them.
            if (errorVisible.value) {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = "\u89c6\u9891\u6682\u4e0d\u53ef\u7528", color = Color.White)
                    val retryAction =
                        remember(retryCount) { IncrementIntStateAction(retryCount, 0) }
                    TextButton(onClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, onClick = retryAction)) {
                        Text(text = "重试")
                    }
                }
            }
        }
    }
}
