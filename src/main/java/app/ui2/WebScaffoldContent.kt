package app.ui2

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** The web page's text zoom, in percent. */
data class ScreenState(val textZoom: Int)

/** What the web page does with a url it is sent to (handleUrl). */
enum class UrlAction { AppAction, AllowWeb, OpenExternalMail, Block }

fun createWebViewClient(
    metrics: ScreenState,
    appActionUrls: Set<String>,
    appActionPageUrl: String?,
    onAppAction: (String) -> Unit,
): WebViewClient = VideoWebViewClient(
    mutableStateOf(metrics), mutableStateOf(appActionUrls), mutableStateOf(appActionPageUrl), mutableStateOf(onAppAction),
)

/** The page's WebView: the route's inline html when it has some, else its url. */
@Composable
fun WebScaffoldContent(appPageKey: String?, metrics: ScreenState, clientFactory: () -> WebViewClient, html: String, url: String) {
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                webViewClient = clientFactory()
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = if (appPageKey != null) WebViewLoader(metrics, html, 0) else WebViewLoader(metrics, url, 1),
    )
}
