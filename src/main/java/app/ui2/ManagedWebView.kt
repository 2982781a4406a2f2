package app.ui2

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.valmetia.newime.core.ui.`ManagedWebViewKt$ManagedWebView$lambda$2$0$$inlined$onDispose$1`

/**
 * Shows a view managed by a WebViewHolder that follows the current lifecycle.
 *
 * @param factory The factory block to create the view.
 * @param modifier Compose modifier for the WebView.
 * @param update The callback to be invoked after the layout is inflated.
 */
@Composable
fun showWebView(
    factory: (Context) -> WebView,
    modifier: Modifier,
    update: (WebView) -> Unit,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The holder survives recomposition, so the same view state is reused.
    val webViewHolder = remember { WebViewHolder(WebView::destroy) }
    // Keyed on the holder and the lifecycle, so a new lifecycle disposes the old effect and runs
    // it again.
    DisposableEffect(webViewHolder, lifecycle) {
        val dispatcher = LifecycleEventDispatcher(0, webViewHolder, lifecycle)
        lifecycle.addObserver(dispatcher)
        // The holder is seeded from the lifecycle's current state right after the observer is
        // registered, so it matches even before any further event arrives.
        webViewHolder.setResumed(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        // The first commit's dispose hook: the observer is removed first, then the holder goes inactive.
        `ManagedWebViewKt$ManagedWebView$lambda$2$0$$inlined$onDispose$1`(lifecycle, dispatcher, webViewHolder)
    }
    // onRelease hands the view back to the holder when AndroidView leaves the composition.
    AndroidView(
        factory = remember(factory, webViewHolder) {
            { context: Context ->
                // Each holder owns at most one WebView; the new view starts in the pause or resume
                // state the holder records.
                check(webViewHolder.webView == null)
                factory(context).also {
                    webViewHolder.webView = it
                    if (webViewHolder.isResumed) WebViewOnResume(it) else WebViewOnPauseRef.ON_PAUSE(it)
                }
            }
        },
        modifier = modifier,
        onRelease = webViewHolder::release,
        update = update,
    )
}
