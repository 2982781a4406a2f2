package sdk

import android.content.Context
import app.ads.Failed
import app.ads.SdkInitResult
import app.ads.StartResult
import app.ads.Started
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import dispatch.AppDispatchers
import kotlinx.coroutines.CompletableDeferred

/**
 * Starts the ad SDK once per process and applies the privacy switch to it.
 */
class SdkInitializer(
    val dispatchers: AppDispatchers,
    private val applyPrivacy: (Boolean) -> Unit,
    private val buildConfig: (String) -> TTAdConfig,
) {
    private val started = CompletableDeferred<StartResult>()

    fun start(context: Context, appId: String) {
        TTAdSdk.init(context, buildConfig(appId))
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                started.complete(Started)
            }

            override fun fail(code: Int, message: String?) {
                started.complete(Failed("start_failed_$code"))
            }
        })
    }

    suspend fun awaitStarted(): StartResult = started.await()

    /** Applies the personalization switch; an SDK that has not started reports an error. */
    fun initialize(personalized: Boolean): SdkInitResult {
        applyPrivacy(personalized)
        return SdkInitResult(if (TTAdSdk.isSdkReady()) emptyList() else listOf("sdk_not_started"))
    }
}
