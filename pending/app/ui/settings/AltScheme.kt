/*
 * Serves as one four-argument function whose body is chosen by `kind`. Kinds 0, 1 and 2 act as
 * composable animated-content bodies that cast their arguments to scope, back-stack entry or
 * target state, composer and change flags. They show a sidebar symbols tab, show a video tutorial
 * screen, or start a navigation coroutine. Any other kind records two bridge-call statistics for a
 * method call. `payload` and `extra` carry what each kind needs, and `invoke` casts them on every
 * call.
 */
package app.ui.settings

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.bridge.OriginPolicy
import app.config2.NordeVexAppConfig
import app.settings.backup.UserSettings
import app.statistics.StatisticDimension
import app.statistics.StatisticMetric
import app.statistics.StatisticUpdate
import app.ui2.SharedContent
import app.ui3.NavigateToMineCoroutine
import app.ui3.StatisticsUpdater
import app.web.buildOriginPolicy
import java.util.Locale
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4

/**
 * The expected types of `payload` and `extra` depend on `kind`; a pair that does not match fails
 * with ClassCastException only when invoked.
 */
class AltScheme(
    val kind: Int,
    val payload: Any?,
    val extra: Any?,
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * The meaning of p1 to p4 depends on `kind`, and the result is Unit on every path.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (kind) {
            2 -> {
                p1 as AnimatedContentScope
                p2 as NavBackStackEntry
                p3 as Composer
                val p = p4 as Int

                // Trace start and end wrap the body only while tracing is active, and `p` is
                // passed through as the change flags.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -670300648,
                        p,
                        -1,
                        "com.valmetia.newime.app.taskCenterDestinations.<anonymous>.<anonymous> (AppTaskCenterDestinations.kt:32)",
                    )
                }
                val controller = extra as NavHostController
                val route = payload as String
                // Keyed on `route`, the effect restarts when the route changes; `remember` keeps
                // the same coroutine object across recompositions while controller and route stay
                // equal.
                LaunchedEffect(
                    route,
                    remember(controller, route) {
                        NavigateToMineCoroutine(controller, route, null)
                    },
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }

            1 -> {
                p1 as AnimatedContentScope
                p2 as NavBackStackEntry
                p3 as Composer
                val p = p4 as Int

                if (isTraceInProgress()) {
                    traceEventStart(
                        1621931612,
                        p,
                        -1,
                        "com.valmetia.newime.app.setupAndWebDestinations.<anonymous> (AppSetupWebDestinations.kt:76)",
                    )
                }
                val setupCopy = (payload as NordeVexAppConfig).setupCopy
                val controller = extra as NavHostController
                // The back action is bound to `popBackStack`, so leaving the video pops this
                // controller's stack.
                SharedContent.VideoContentScreen(
                    videoTutorial = setupCopy.videoTutorial,
                    videoUrl = setupCopy.tutorialVideoUrl,
                    onNavigateBack = controller::popBackStack,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }

            0 -> {
                p1 as AnimatedContentScope
                // The animated content's target state is an Int and is used as the selected tab.
                val targetState = p2 as Int
                p3 as Composer
                val changed = p4 as Int
                val imeConfig = payload as UserSettings
                // Generic arguments are erased, so a lambda of the wrong shape fails only when it
                // is called.
                val updateImeConfig = extra as Function3<Int, Boolean, Boolean, Unit>

                if (isTraceInProgress()) {
                    traceEventStart(
                        941946208,
                        changed,
                        -1,
                        "com.valmetia.newime.feature.settings.SidebarSymbolsScreen.<anonymous>.<anonymous> (SidebarSymbolsContent.kt:145)",
                    )
                }
                SidebarSymbolsContent.sideSymbolTabView(
                    selectedTab  = targetState,
                    imeConfig    = imeConfig,
                    updateImeConfig = updateImeConfig,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }

            else -> {
                // These arguments are plain values rather than composable parameters; any `kind`
                // other than 0, 1 or 2 reaches this branch.
                val method = p1 as String
                val sourceOrigin = p2 as String
                val resultCode = p3 as String
                val cappedDuration = p4 as Long
                @Suppress("UNCHECKED_CAST")
                val trustedOriginRules = (extra as State<Set<String>>).value
                // A null policy leaves `function` null, so nothing is recorded.
                val policy = buildOriginPolicy(trustedOriginRules)
                // Dimensions are only reported for trusted origins or for denied-origin results.
                val function: Map<StatisticDimension, String>? = if (policy != null) {
                    // Example: " GET " becomes "get"; if H5_METHOD rejects the lowered value it is
                    // replaced by "other", and a rejected result is replaced by "internal_error".
                    val normalizedMethod = method.trim().lowercase(Locale.ROOT)
                        .takeIf { StatisticDimension.H5_METHOD.accepts(it) } ?: "other"
                    val normalizedResult = resultCode.trim().lowercase(Locale.ROOT)
                        .takeIf { StatisticDimension.H5_RESULT.accepts(it) } ?: "internal_error"
                    // An origin accepted by `isTrusted` is reported in normalized form; otherwise
                    // only an "origin_denied" result is kept, under the fixed value
                    // "denied_origin".
                    val originValue = if (policy.isTrusted(sourceOrigin)) {
                        OriginPolicy.normalizeOrigin(sourceOrigin)
                    } else if (normalizedResult == "origin_denied") {
                        "denied_origin"
                    } else {
                        null
                    }
                    originValue?.let {
                        mapOf(
                            StatisticDimension.H5_METHOD to normalizedMethod,
                            StatisticDimension.H5_RESULT to normalizedResult,
                            StatisticDimension.H5_ORIGIN to it,
                        )
                    }
                } else {
                    null
                }
                if (function != null) {
                    // The call count and the duration are sent as two updates that share the same
                    // dimensions.
                    val update = StatisticUpdate(
                        metric = StatisticMetric.H5_BRIDGE_CALL,
                        value = 1L,
                        dimensions = function,
                    )
                    val updater = payload as StatisticsUpdater
                    updater.applyUpdates(listOf(update))
                    // Durations are floored at 1 ms: 0 or -5 is sent as 1, while 250 stays 250.
                    updater.applyUpdates(
                        listOf(
                            StatisticUpdate(
                                metric = StatisticMetric.H5_BRIDGE_DURATION_MS,
                                value = if (cappedDuration < 1L) 1L else cappedDuration,
                                dimensions = function,
                            ),
                        ),
                    )
                }
            }
        }
        return Unit
    }
}
