package nordevex.runtime

import app.coroutines.scope.InvalidModeException
import app.nordevex.FeatureHttpClient
import app.storage.AppStorage
import app.variation.ErrorInfo
import app.variation.RefreshStrategy
import kotlin.concurrent.write
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import nordevex.value.FeatureEvaluator
import nordevex.value.NordeVexOptions
import nordevex.value.ServerOptions
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

class NordeVexClient(
    options: NordeVexOptions,
    serverOptions: ServerOptions,
    callback: (Boolean, ErrorInfo?) -> Any?,
    httpClient: FeatureHttpClient,
    enableDevMode: Boolean,
) {
    val options = options
    val callback = callback
    val serverOptions = serverOptions
    val httpClient = httpClient
    /** Whether fetched features are kept in the feature cache for the next start. */
    val enableDevMode = enableDevMode

    /**
     * This block must stay after the fields are initialised, because fetchFeatures reads them.
     * Placed earlier, it would see an unassigned field.
     */
    init {
        fetchFeatures()
    }

    /**
     * A value forced in the options wins; otherwise the fetched feature's defaultValue. An unknown
     * feature gives a null result.
     */
    fun evaluateFeature(id: String): FeatureEvaluator {
        val forced = options.forcedFeatures[id]
        if (forced != null) return FeatureEvaluator(forced)
        val feature = options.features[id] as? JsonObject ?: return FeatureEvaluator(null)
        return FeatureEvaluator(feature["defaultValue"]?.let(FeatureEvaluator::valueOf))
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
        // Cached features are applied first so evaluations have values before the network answers.
        // A failing cache read is swallowed and the fetch still goes ahead.
        try {
            featureCache()?.takeIf { it.exists() }?.let { applyFeatures(json.parseToJsonElement(it.readText()).jsonObject, false) }
        } catch (error: Throwable) {
            error.stackTraceToString()
        }
        val strategy = RefreshStrategy.STALE_WHILE_REVALIDATE
        val apiKey = options.apiKey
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
        // Allows a cached response up to 3600 seconds old.
        val request = Request.Builder().url(url).header("Cache-Control", "max-age=3600").get().build()
        val call = httpClient.okHttpClient.newCall(request)
        // Registration and enqueue happen under the client's write lock, so closing cannot
        // interleave with a new call. A closed client enqueues nothing.
        httpClient.lock.write {
            if (httpClient.closed) return
            httpClient.pendingCalls[call] = this
            // A refused enqueue is reported as a failed fetch.
            try { call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    httpClient.lock.write { httpClient.pendingCalls.remove(call) }
                    reportFailure(ErrorInfo(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    httpClient.lock.write { httpClient.pendingCalls.remove(call) }
                    // A failed status or a body that is no features object is reported as a failure.
                    val features = runCatching {
                        response.use { check(it.isSuccessful) { "HTTP ${it.code}" }; json.parseToJsonElement(it.body!!.string()) }
                            .jsonObject["features"]!!.jsonObject
                    }
                    // The cache is written before the features are applied, so a failed save goes to
                    // the error path; an empty feature map counts as a failure.
                    features.mapCatching {
                        check(it.isNotEmpty()) { "No features." }
                        if (enableDevMode) featureCache()?.writeText(it.toString())
                        it
                    }.onSuccess { applyFeatures(it, true) }.onFailure { reportFailure(ErrorInfo(it)) }
                }
            }) } catch (error: Exception) {
                httpClient.pendingCalls.remove(call)
                reportFailure(ErrorInfo(error))
            }
        }
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }

        /** NordeVex-KMM/FeatureCache.txt under the app's files directory, once that is known. */
        fun featureCache(): File? = AppStorage.filesDir?.let { File(File(it, "NordeVex-KMM").apply { mkdirs() }, "FeatureCache.txt") }
    }
}
