/*
 * Shows one web page in the app's page scaffold and connects it to native code. A
 * NativeBridgeHandler serves the page's bridge calls, and a TrustedWebViewHolder built on it
 * creates the WebView and its WebViewTransport. Both share one H5DialogQueue, which
 * renderDialogQueue draws under the page. The WebView follows the lifecycle owner's events, back
 * steps through its history first, and each new authVersion is pushed to the page as JSON. The URL
 * loads only for the TRUSTED_H5 profile with an allowed origin; otherwise a centred message shows.
 */
package com.valmetia.newime.app

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.bridge.WebViewTransport
import app.h5.renderDialogQueue
import app.parser.PayTypeParser
import app.remote.AuthRepository
import app.ui2.ToastDuration
import app.ui2.appPageScaffold
import app.ui3.H5AuthChangeVersion
import app.ui3.H5DialogQueue
import app.ui3.NativeBridgeHandler
import app.ui3.TrustedWebViewHolder
import app.ui3.WebBridgeProfile
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A trusted H5 page: a WebView page of the H5 bridge's trusted origins whose script reaches the
 * app through the JS bridge (NativeBridgeHandler: request context, toast, alert/confirm, WeChat
 * share). A page of another origin is not loaded. Back steps through the page's history first.
 * Each change of the session is sent to the page as auth.changed.
 */
@Composable
fun TrustedH5Screen(
    title: String,
    url: String,
    profile: WebBridgeProfile,
    requestTags: Set<String>,
    bridgeAvailable: () -> Boolean,
    onNavigate: (String) -> Unit,
    hasAcceptedPrivacy: Boolean,
    prepareWeChatSdk: () -> Boolean,
    showBanner: Boolean,
    callReporter: (String, String, String, Long) -> Unit,
    authVersion: H5AuthChangeVersion,
    loginInfoProvider: AuthRepository,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val application = context.applicationContext as ValmetiaNewApplication
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the handler and transport lambdas, built once per remember key,
    // read the latest privacy flag, origins and navigation callback rather than those of their
    // first composition.
    val privacyAccepted by rememberUpdatedState(hasAcceptedPrivacy)
    val origins by rememberUpdatedState(requestTags)
    val leave by rememberUpdatedState(onNavigate)
    val dialogs = remember { H5DialogQueue() }
    // Keyed only on loginInfoProvider: a new repository rebuilds the handler, and through holder's
    // key the WebView holder too; other changed parameters rebuild neither.
    val handler = remember(loginInfoProvider) {
        NativeBridgeHandler(
            loginInfoProvider, application.businessApiRuntime, { privacyAccepted }, bridgeAvailable,
            { message, duration ->
                Toast.makeText(context, message, if (duration == ToastDuration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
            },
            dialogs, prepareWeChatSdk, callReporter,
        )
    }
    val holder = remember(handler) {
        // The origin policy and rules sit inside lambdas, so each check uses the current origins.
        TrustedWebViewHolder(
            { PayTypeParser.originPolicyOf(*origins.toTypedArray()) },
            { view ->
                WebViewTransport(
                    view, { PayTypeParser.originRulesOf(origins) }, handler, bridgeAvailable, { privacyAccepted }, scope, showBanner,
                )
            },
            dialogs,
        ) { leave(it) }
    }
    // The page pauses and resumes with the screen; leaving the screen destroys it.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, holder) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // webView stays null until the AndroidView factory has called holder.create, so
                // earlier events do nothing.
                Lifecycle.Event.ON_RESUME -> holder.webView?.onResume()
                Lifecycle.Event.ON_PAUSE -> holder.webView?.onPause()
                Lifecycle.Event.ON_DESTROY -> holder.destroy()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        `TrustedH5ScreenKt$TrustedH5Screen$lambda$12$0$$inlined$onDispose$1`(lifecycleOwner, observer, holder)
    }
    // The system back gesture and the scaffold's back arrow share this, so both step through the
    // page history first.
    val back = {
        val webView = holder.webView
        if (webView != null && webView.canGoBack()) webView.goBack() else onBack()
    }
    BackHandler(onBack = back)
    // Reruns on each authVersion change; while transport is still null, that version is not sent.
    LaunchedEffect(holder, authVersion) {
        holder.transport?.sendAuthChanged(
            buildJsonObject {
                put("loginType", authVersion.loginType)
                put("accessToken", authVersion.accessToken)
                put("tokenExpireAt", authVersion.tokenExpireAt)
            },
        )
    }
    // A null policy makes the safe call yield null, and null == true is false, so the page counts
    // as untrusted.
    val trusted = profile == WebBridgeProfile.TRUSTED_H5 && PayTypeParser.originPolicyOf(*requestTags.toTypedArray())?.isAllowed(url) == true
    appPageScaffold(title = title, modifier = modifier, onBack = back, contentPadding = PaddingValues(0.dp), scrollable = false) {
        if (trusted) {
            // The update block runs on each recomposition; the url == null check loads the page
            // once, so later recompositions neither reload it nor undo its navigation.
            AndroidView(factory = holder::create, modifier = Modifier.fillMaxSize()) { if (it.url == null) it.loadUrl(url) }
        } else {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("页面地址不受信任") }
        }
    }
    renderDialogQueue(dialogs)
}
