@file:JvmMultifileClass
@file:JvmName("SharedContentKt")

package app.ui2

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.VideoView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui3.TutorialDetailCallbacks
import app.config2.RemoteConfigMapper
import app.labels.KeyLabels
import java.net.URI

@Composable
fun WebContentScreen(
    title: String,
    url: String,
    callbacks: TutorialDetailCallbacks,
    modifier: Modifier = Modifier,
    appPageKey: String?,
    appUrlSet: Set<String>,
    appActionPrefix: String?,
    onAppAction: (String) -> Unit,
) {
    val metrics = KeyLabels.metricsFor(LocalDensity.current)
    // These delegates are read when the factory is called, so a client created later sees the
    // latest metrics, urls, prefix and callback.
    val currentMetrics by rememberUpdatedState(metrics)
    // The page html is rebuilt only when the page key or the metrics change.
    val currentHtml = remember(appPageKey, metrics) { KeyLabels.labelFor(appPageKey, metrics, "") }
    val urlSet by rememberUpdatedState(appUrlSet)
    val actionPrefix by rememberUpdatedState(appActionPrefix)
    val onAA by rememberUpdatedState(onAppAction)
    val clientFactory = { createWebViewClient(currentMetrics, urlSet, actionPrefix, onAA) }

    appPageScaffold(
        title = title,
        onBack = callbacks,
        modifier = modifier,
        contentPadding = PaddingValues(0.dp),
        scrollable = false,
    ) {
        WebScaffoldContent(appPageKey, metrics, clientFactory, currentHtml, url)
    }
}

// Returns true when the WebView must not load the url itself.
fun handleUrl(
    context: WebView,
    url: String,
    appActionUrls: Set<String>,
    appActionPageUrl: String?,
    isForMainFrame: Boolean,
    hasGesture: Boolean,
    onAppAction: (String) -> Unit,
): Boolean {
    val currentUrl = context.url
    // An app action needs every condition at once: a non-empty url set, a known action page that
    // the WebView is currently showing, a listed url, the main frame and a user gesture. This is
    // checked before the trusted-web rule, so it wins for urls that match both.
    val action = when {
        appActionUrls.isNotEmpty() && appActionPageUrl != null && currentUrl == appActionPageUrl &&
            url in appActionUrls && isForMainFrame && hasGesture -> UrlAction.AppAction
        RemoteConfigMapper.isTrustedUrl(url) -> UrlAction.AllowWeb
        else -> {
            // A url that does not parse ends up blocked.
            val parsed = runCatching { URI(url.trim()) }.getOrNull()
            if (parsed != null && parsed.scheme.equals("mailto", ignoreCase = true)) {
                val sspRaw = parsed.rawSchemeSpecificPart
                // A mailto link needs a non-blank address part, the main frame and a gesture. A
                // bare "mailto:" is blocked.
                if (sspRaw != null && !sspRaw.isBlank() && isForMainFrame && hasGesture) {
                    UrlAction.OpenExternalMail
                } else {
                    UrlAction.Block
                }
            } else {
                UrlAction.Block
            }
        }
    }

    return when (action) {
        UrlAction.AppAction -> {
            onAppAction(url)
            true
        }
        // Returning false lets the WebView load the url itself.
        UrlAction.AllowWeb -> false
        UrlAction.OpenExternalMail -> {
            // A failure to start the mail activity, such as having no app to handle it, is
            // swallowed. True is still returned, so the WebView never loads the mailto url.
            runCatching {
                context.context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url.trim())))
            }
            true
        }
        UrlAction.Block -> true
    }
}
