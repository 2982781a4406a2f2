package nordevex.runtime

import app.coroutines.scope.InvalidModeException
import app.nordevex.FeatureHttpClient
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
import java.io.IOException

class NordeVexClient(
    options: NordeVexOptions,
    serverOptions: ServerOptions,
    callback: (Boolean, ErrorInfo?) -> Unit,
    httpClient: FeatureHttpClient,
    enableDevMode: Boolean,
) {
    val options = options
    val callback = callback
    val serverOptions = serverOptions
    val httpClient = httpClient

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
            call.enqueue(object : Callback {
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
                    features.onSuccess { applyFeatures(it, true) }.onFailure { reportFailure(ErrorInfo(it)) }
                }
            })
        }
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
