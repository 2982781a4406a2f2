/*
 * Packs a set of small, unrelated actions into one zero-argument function. The kind fixed at
 * construction picks which branch runs on each invoke, and target is cast to the type that branch
 * needs. A branch either does a side effect and returns Unit, or returns a value such as a
 * fraction or a new Compose state holder.
 */
package app.ui3

import app.ads.AdController
import app.ads.AdPlacement
import app.ads.AdSdkUtils
import app.ads.RouteNavigator
import androidx.compose.runtime.mutableStateOf
import com.valmetia.newime.core.data.statistics.LocalStatisticsDatabase_Impl
import com.valmetia.newime.core.utils.wechat.WeChatManager
import app.config2.HomeTab2
import java.io.Closeable
import kotlin.jvm.internal.Ref
import okio.internal.ResourceFileSystem
import quicklogin.LaunchAttemptResult
import quicklogin.ui.YidunQuickLoginManager
import app.dispatch.SidebarKind
import app.statistics.StatisticsBucketRepository

/**
 * A target whose type does not match the kind fails with ClassCastException at invoke, not at
 * construction.
 */
class ActionDispatcher(
    val target: Any,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val action = target as NavEvent
                action.action.invoke()
                return Unit
            }
            1 -> return WeChatManager.openSignMiniProgram(target as WeChatManager.SignRequest)
            2 -> return WeChatManager.pay(target as WeChatManager.PayRequest)
            3 -> {
                val dialogState = target as UpdateDialogUiState
                // Maps a percent to a fraction, so 45 becomes 0.45f; a null percent throws
                // IllegalArgumentException.
                return (dialogState.progressPercent ?: throw IllegalArgumentException("Required value was null.")).toFloat() / 100f
            }
            4 -> {
                val state = target as InputUiState
                // The stored result is cleared under the holder's lock before the quick-login
                // attempt is finished or its activity is closed.
                synchronized(state.resultHolder) {
                    state.resultHolder.result = null
                }
                YidunQuickLoginManager.cancelTimeout()
                val retry = YidunQuickLoginManager.pendingAttempt
                if (retry != null) {
                    YidunQuickLoginManager.finishAttempt(retry.callback, LaunchAttemptResult)
                } else {
                    // When no attempt is pending, runCatching swallows any exception thrown while
                    // quitting the activity.
                    runCatching { YidunQuickLoginManager.quickLogin?.quitActivity() }
                }
                return Unit
            }
            // Each invoke of kinds 5 to 7 returns a new state holder seeded with target.
            5 -> return mutableStateOf(target as SidebarKind)
            6 -> return mutableStateOf(target as HomeTab2)
            7 -> return mutableStateOf(target as DisplayMode)
            8 -> {
                val controller = target as AdController
                AdSdkUtils.logDebug("interstitial.release")
                val placement = AdPlacement.INTERSTITIAL_MAIN_APP
                controller.emitPlacementEvent(placement)
                return Unit
            }
            9 -> {
                val navigator = target as RouteNavigator
                navigator.pendingRoute?.let { route ->
                    if (!navigator.finished && !navigator.isRouteVisible(route)) {
                        navigator.loadJob?.cancel(null)
                    }
                }
                return Unit
            }
            10 -> {
                val resource = target as o4.j
                Y3.j.b(resource)
                return Unit
            }
            11 -> {
                val closeable = (target as Ref.ObjectRef<*>).element as Closeable
                Y3.j.b(closeable)
                return Unit
            }
            12 -> {
                val call = target as o4.f
                call.cancel()
                return Unit
            }
            13 -> return ResourceFileSystem.f(target as ResourceFileSystem)
            else -> return StatisticsBucketRepository(target as LocalStatisticsDatabase_Impl)
        }
    }
}
