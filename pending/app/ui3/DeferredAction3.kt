/*
 * Runs one of many unrelated deferred actions, chosen by kind, and casts target and argument to
 * whatever that branch expects. The branches cover running a batch of IME commands with timing,
 * checking a command, feeding a callback, checking and completing payments, opening a URI, reading
 * the bottom inset, web view back handling, dialog dismissal, a feature gate, shutdown, publishing
 * API clients, showing an interstitial ad and probing a page cache. Callers must pair each kind
 * with the matching types, or the cast throws ClassCastException.
 */
package app.ui3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import app.dispatch.CommandKind
import app.dispatch.DispatchingThunk
import app.dispatch.ImeEngineResult
import app.network.ApiUrls
import app.network.AuthInterceptor
import app.network.ClientHeaderNames
import app.network.DeviceHeaders
import app.network.ExtraHeadersInterceptor
import app.network.OneShotBodyInterceptor
import app.network.ValueThunk
import app.network.ValmetiaNetwork
import app.auth.AuthTokenThunk
import app.ads.AdController
import app.ads.AdPlacement
import app.ads.AdSdkUtils
import app.ads.AdShowResult
import app.ads.FailedResult2
import app.ads.RejectedResult
import app.config2.AppConfigRepository
import app.config2.RemoteConfigHolder
import app.remote.LoadedState
import app.remote.RemotePageCache
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.PaymentReturnTracker
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

private class DeferredAction3(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
        
        val executor: CommandEngineRunner = target as CommandEngineRunner
        val commands: ArrayList<PendingCommand> = argument as ArrayList<PendingCommand>
        // The start time is taken before the batch so that both the refresh path and onResult get
        // the same starting timestamp.
        val startNaup: Long = System.nanoTime()
        
        val result: Result<ImeEngineResult> =
                runCatching { executor.runBatch(commands) }
        val engineResult: ImeEngineResult? = result.getOrNull()
        // Only a successful result with this command takes the refresh path, which uses the last
        // queued command; last() throws NoSuchElementException if commands is empty.
        if (engineResult?.command ==
                        CommandKind.DeleteBeforeCursorAndRefreshPredictions
        ) {
            val pendingCommand: PendingCommand = commands.last()
            // The refresh is handed to onCommandRun as a block rather than called here, so
            // onCommandRun decides when it runs.
            executor.onCommandRun {
                executor.refreshPredictionsAfterDelete(pendingCommand, startNaup)
            }
        } else {
            // The end time is taken only after the batch finishes and is passed together with the
            // start time.
            executor.onResult(commands, result, startNaup, System.nanoTime())
        }
        
        return (Unit)
            }
            // The Boolean from isCommandValid is returned boxed as Any?.
            1 -> return (target as CommandEngineRunner).isCommandValid(argument as PendingCommand)
            // argument, which may be null, is wrapped in Result.success and given to the
            // OffsetLambda.
            2 -> {
        (target as OffsetLambda).invoke(Result.success(argument))
        return (Unit)
            }
            3 -> {
        // The payment is read from the ObjectRef's element when this runs, so it sees the latest
        // assigned value; a null element fails the cast.
        val payment: PendingPayment = (argument as Ref.ObjectRef<*>).element as PendingPayment
        val mainActivity: MainActivity = target as MainActivity
        var accepted: Boolean = false
        // A payment is accepted only if its signing request equals the activity's current one, a
        // session is active and the current user owns it. The stored global session must then
        // match it by key and have no terminal callback state. Any failed check leaves false.
        if (mainActivity.currentSigningRequest() == payment.toSigningRequest() &&
                mainActivity.hasActiveSession() &&
                payment.isOwnedBy(mainActivity.currentUser())
        ) {
            val globalSession: PendingPayment? = mainActivity.paymentSessionStore().current()
            accepted = globalSession != null &&
                    SyncUtils.sameKey(payment, globalSession) &&
                    globalSession.terminalCallbackState == null
        }
        
        return (accepted)
            }
            4 -> {
        
        // A null tracker makes this a no-op; otherwise the order id from the payment's signing
        // request is marked complete.
        val tracker: PaymentReturnTracker? = target as PaymentReturnTracker?
        if (tracker != null) {
            val activePayment: PendingPayment = argument as PendingPayment
            val paymentRequest: app.member.model.SigningRequest = activePayment.toSigningRequest()
            val orderId: String = paymentRequest.orderId
            tracker.complete(orderId)
        }
        
        return (Unit)
            }
            5 -> {
        
        val uri: Uri = target as Uri
        val context: Context = argument as Context
        // Any exception from building or starting the intent, such as ActivityNotFoundException,
        // is caught and turned into false.
        val launchResult: Result<Unit> = runCatching {
            val intent: Intent =
                    Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Only the alipays scheme is tied to the Alipay package; other URIs go to any app that
            // handles ACTION_VIEW.
            if (uri.scheme == "alipays") {
                intent.setPackage("com.eg.android.AlipayGphone")
            }
            context.startActivity(intent)
        }
        val launched: Boolean = launchResult.isSuccess
        return (launched)
            }
            6 -> {
        
        val insets: WindowInsets = target as WindowInsets
        val density: Density = argument as Density
        // Any positive bottom inset in pixels gives true; 0 gives false.
        return (insets.getBottom(density) > 0)
            }
            7 -> {
        
        val webViewState: TrustedWebViewHolder = target as TrustedWebViewHolder
        val webView: WebView? = webViewState.webView
        // Back moves through the web view's history while it can go back. With no web view or no
        // history, the dispatcher currently held in the State is read and called.
        if (webView == null || !webView.canGoBack()) {
            val backDispatcher: () -> Unit = (argument as State<() -> Unit>).value
            backDispatcher()
        } else {
            webView.goBack()
        }
        
        return (Unit)
            }
            8 -> {
        
        val policy: UpdateDialogPolicy = target as UpdateDialogPolicy
        // Dismiss is called only when the policy allows passive dismissal; otherwise back does
        // nothing here.
        if (policy.allowPassiveDismiss) {
            val dismiss: () -> Unit = argument as () -> Unit
            dismiss()
        }
        
        return (Unit)
            }
            // True only when the flag in the MutableState and the merged config's features.enabled
            // are both true; && skips the config merge when the flag is false.
            9 -> return ((readFlag(argument as MutableState<Boolean>) &&
                (target as AppConfigRepository).getMergedConfig().features.enabled) as Any)
            10 -> {
        
        // A supplied shutdown callback wins; otherwise runtimes shut down only if the application
        // is a ValmetiaNewApplication.
        val shutdown: (() -> Unit)? = target as (() -> Unit)?
        if (shutdown != null) {
            shutdown()
        } else {
            val context: Context = argument as Context
            val application: Context = context.applicationContext
            val valmetiaApp: ValmetiaNewApplication? = application as? ValmetiaNewApplication
            if (valmetiaApp != null) {
                valmetiaApp.shutdownRuntimes()
            }
        }
        
        return (Unit)
            }
            // Builds the business clients from the application and the string argument, then
            // publishes them to businessApiRuntime.
            11 -> {
        (target as ValmetiaNewApplication).businessApiRuntime.publish(installBusinessClients(target, argument as String))
        return (Unit)
            }
            12 -> {
        
        // A null activity throws IllegalArgumentException before the controller is reached.
        val activity: ComponentActivity? = argument as ComponentActivity?
        if (activity == null) {
            throw IllegalArgumentException("Required value was null.")
        }
        val token: AdPlacement = AdPlacement.INTERSTITIAL_MAIN_APP
        val controller: AdController = target as AdController
        val result: AdShowResult = controller.show(activity, token)
        // A rejection is logged with its reason appended. A FailedResult2 with the message
        // full_screen_not_ready is logged as creative_not_ready, and any other failure as failed.
        val logResult: String =
                when (result) {
                    AdShowResult.Started -> "started"
                    AdShowResult.NotReady -> "not_ready"
                    is RejectedResult -> "rejected:${result.reason}"
                    is FailedResult2 ->
                            if (result.message == "full_screen_not_ready") {
                                "creative_not_ready"
                            } else {
                                "failed"
                            }
                }
        AdSdkUtils.logDebug("interstitial.show result=$logResult")
        // The unmapped result is returned, so callers can act on more than the log label.
        return (result)
            }
            else -> {
        
        val cache: RemotePageCache = target as RemotePageCache
        val url: String = argument as String
        // A hit is recorded only when the URL matches the cached one, the page is LoadedState, a
        // load time exists and isFresh accepts it against ttlMillis. Otherwise nothing happens.
        if (cache.currentUrl == url && cache.pageState.value is LoadedState) {
            val loadedAt: Long? = cache.loadedAtMillis
            if (loadedAt != null && cache.isFresh(loadedAt, cache.ttlMillis)) {
                cache.onHit("IME.PageCacheHit")
            }
        }
        
        return (Unit)
            }
        }
    }
}
