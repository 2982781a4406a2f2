package app.ui2

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.dispatch.SwitchCallback

/**
 * Shows a view managed by a WebViewHolder that follows the current lifecycle.
 *
 * @param factory The factory block to create the view.
 * @param modifier Compose modifier for the WebView.
 * @param update The callback to be invoked after the layout is inflated.
 */
@Suppress("UNCHECKED_CAST")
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
    DisposableEffect(
        webViewHolder,
        lifecycle,
        remember(webViewHolder, lifecycle) { SwitchCallback(3, lifecycle, webViewHolder) }
            as DisposableEffectScope.() -> DisposableEffectResult,
    )
    // onRelease hands the view back to the holder when AndroidView leaves the composition.
    AndroidView(
        factory = remember(factory, webViewHolder) { SwitchCallback(4, factory, webViewHolder) } as (Context) -> WebView,
        modifier = modifier,
        onRelease = webViewHolder::release,
        update = update,
    )
}
