package app.remote

import app.io.closeable.messageOrFallback
import image.cache.DiskCache
import image.cache.ImageCache
import image.cache.PreloadPhase
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A server document kept in the disk cache under keyProvider(). load() shows a cached copy younger
 * than ttlMillis at once, and asks the server only when there is none or it is older than
 * refreshAfterMs (force asks it always). data holds the mapped content, error the failure message, loading a running load.
 */
internal class ConsentFormObserver<D>(
    private val keyProvider: () -> Any?,
    private val refreshAfterMs: Long,
    private val ttlMillis: Long,
    private val serializer: KSerializer<D>,
    private val fetch: suspend () -> D,
    private val mapper: (D) -> Any?,
    private val loadFailureMessage: String,
    private val diskCache: DiskCache,
    private val runtime: ImageCache.Runtime,
    private val clock: () -> Long,
    private val onLoaded: () -> Any? = {},
    context: CoroutineContext,
) {
    private val scope = CoroutineScope(SupervisorJob() + context)
    private val dataState = MutableStateFlow<Any?>(null)
    private val errorState = MutableStateFlow<String?>(null)
    private val loadingState = MutableStateFlow(false)
    val data: StateFlow<Any?> = dataState.asStateFlow()
    val error: StateFlow<String?> = errorState.asStateFlow()
    val loading: StateFlow<Boolean> = loadingState.asStateFlow()

    @JvmOverloads
    fun load(force: Boolean = false): Job = scope.launch {
        val key = keyProvider().toString()
        val cached = runCatching { diskCache.readEntry(key, ttlMillis) }.getOrNull()
        val cachedData = cached?.let { runCatching { Json.decodeFromString(serializer, it.bytes.decodeToString()) }.getOrNull() }
        if (cachedData != null) dataState.value = mapper(cachedData)
        if (!force && cachedData != null && cached != null && clock() - cached.savedAtMillis in 0 until refreshAfterMs) return@launch
        loadingState.value = true
        try {
            val response = runtime.load(PreloadPhase.Visible, false, key) { fetch() }
            diskCache.writeEntry(Json.encodeToString(serializer, response).encodeToByteArray(), { it() }, clock(), key = key)
            dataState.value = mapper(response)
            errorState.value = null
            onLoaded()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A cached copy stays shown beside the message.
            errorState.value = loadFailureMessage
        } finally {
            loadingState.value = false
        }
    }

    /** A failure before the load (a session that can't be had) shows as the error. */
    fun reportError(failure: Exception) {
        errorState.value = failure.messageOrFallback(loadFailureMessage)
    }
}
