package nordevex.runtime

import app.coroutines.scope.CoroutineBuilders
import app.coroutines.scope.FailureResult
import app.coroutines.scope.InvalidModeException
import app.deviceid.FeatureRequestContext
import app.dispatch.SwitchCallback
import app.nordevex.FeatureHttpClient
import app.misc.AppUtils2
import app.sdk.SdkManager
import app.skin2.SkinPackageLoader
import app.telemetry.TelemetryUploader
import app.variation.ErrorInfo
import app.variation.RefreshStrategy
import data.features.FeaturesResponseHandler
import data.features.FeaturesSaveCallback
import nordevex.evaluation.EvaluationContext
import nordevex.evaluation.FeatureOverrides
import nordevex.value.FeatureEvaluator
import nordevex.value.NordeVexOptions
import nordevex.value.ServerOptions
import java.util.concurrent.CancellationException
import kotlin.concurrent.write
import okhttp3.Request

class NordeVexClient(
    options: NordeVexOptions,
    serverOptions: ServerOptions,
    callback: FeatureRefreshCallback,
    httpClient: FeatureHttpClient,
    enableDevMode: Boolean,
) {
    val options = options
    val callback = callback
    val featureStore = SkinPackageLoader().apply { entries = LinkedHashSet<Any>() }

    init {
        ArrayList<Any>()
        LinkedHashMap<Any, Any>()
    }

    val fetchClient = SdkManager(
        featureHandler = this,
        requestContext = FeatureRequestContext(
            httpClient = httpClient,
            options = options,
            serverOptions = serverOptions,
        ),
        enableDevMode = enableDevMode,
    )

    /**
     * This block must stay after featureStore and fetchClient are initialised, because
     * fetchFeatures reads fetchClient. Placed earlier, it would see an unassigned field.
     */
    init {
        fetchFeatures()
    }

    /**
     * Evaluates against the current options and feature store, with an empty attribute override
     * map.
     */
    fun evaluateFeature(id: String): FeatureEvaluator {
        val attributeOverrides = emptyMap<String, Any>()
        return TelemetryUploader(
            context = EvaluationContext(
                attributes = options.enabled,
                featureImpressionCounts = options.features,
                forcedRedirectRules = FeatureOverrides(
                    forcedSkins = options.forcedFeatures,
                    forcedAlternateKeyboards = options.forcedVariations,
                ),
                aliases = options.savedGroups,
                liveFlags = options.tracked,
                prefs = options.trackingCallback,
                keys = featureStore,
            ),
            default = attributeOverrides,
        ).resolveFeature(id, attributeOverrides)
    }

    fun reportFailure(error: ErrorInfo) {
        callback.invoke(false, error)
    }

    /**
     * Cached features are applied silently. Only a remote update reports success to the callback.
     */
    fun applyFeatures(features: Map<*, *>, isRemote: Boolean) {
        options.features = features
        if (isRemote) callback.invoke(true, null)
    }

    fun fetchFeatures() {
        val manager = fetchClient
        val holder = manager.holder as NordeVexClient
        // Cached features are applied first so evaluations have values before the network answers.
        // A failing cache read is swallowed and the fetch still goes ahead.
        try {
            val cache = SdkManager.loadFeatureCache()
            if (cache != null) {
                val features = cache.features
                if (features != null) {
                    holder.applyFeatures(features, false)
                }
            }
        } catch (error: Throwable) {
            error.message
            AppUtils2.stackTraceToString(error)
        }

        val requestContext = manager.requestContext as FeatureRequestContext
        val onSuccess = FeaturesSaveCallback(manager, 0)
        val onError = FeaturesSaveCallback(manager, 1)
        val strategy = RefreshStrategy.STALE_WHILE_REVALIDATE
        val serverOptions = requestContext.serverOptions as ServerOptions
        val apiKey = (requestContext.options as NordeVexOptions).apiKey
        val baseUrl = if (strategy == RefreshStrategy.SERVER_SENT_EVENTS) {
            "https://cdn.nordevex.io"
        } else {
            serverOptions.apiHost
        }
        // The path follows the strategy ordinal. Any ordinal outside 0..2 throws
        // InvalidModeException.
        val path = when (strategy.ordinal) {
            0 -> "api/features"
            1 -> "sub"
            2 -> "api/eval"
            else -> throw InvalidModeException()
        }
        val url = (if (baseUrl.endsWith('/')) baseUrl + path else "$baseUrl/$path") + "/" + apiKey
        val successHandler = FeaturesResponseHandler(requestContext, onSuccess)
        val errorHandler = FeaturesResponseHandler(onError, 1)
        val httpClient = requestContext.httpClient as FeatureHttpClient
        // Allows a cached response up to 3600 seconds old.
        val request = Request.Builder().url(url).header("Cache-Control", "max-age=3600").get().build()
        val call = httpClient.okHttpClient.newCall(request)
        val job = CoroutineBuilders.newJob()
        job.onCompletion(SwitchCallback(7, httpClient, call))
        // Registration and enqueue happen under the client's write lock, so closing cannot
        // interleave with a new call. A closed client enqueues nothing.
        val enqueued = httpClient.lock.write {
            if (httpClient.closed) {
                false
            } else {
                val pending = httpClient.pendingCalls
                pending[call] = job
                try {
                    call.enqueue(FeatureRequestContext(httpClient, job, errorHandler, successHandler))
                    true
                } catch (error: Exception) {
                    pending.remove(call)
                    job.complete(FailureResult(error, false))
                    false
                }
            }
        }
        // A job still active after a refused enqueue is cancelled so it does not stay active.
        if (!enqueued && job.isActive) {
            job.cancelWith(CancellationException("NordeVex runtime is not active."))
        }
    }
}
