/*
 * Serves skin assets from a byte-bounded, least-recently-used map and merges concurrent loads of
 * one key into a single shared lazy job. Maps and counters change only under lock, and the job is
 * awaited outside it. Each shared load counts its waiters, and its generation stamp turns a load
 * that outlived a generation change into a cancellation.
 */
package app.keyboard.ui

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

internal class SkinAssetCache(
    val onHit: () -> Unit,
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val lock = Any()
    val loadQueue = Mutex()
    var generation = 0L
    var currentSize = 0L
    /**
     * Access order is on, so each lookup moves the key to the end and trimToSize evicts from the
     * least recently used end.
     */
    val activeEntries = LinkedHashMap<String, SizedValue>(8, 0.75f, true)
    val pendingEntries = LinkedHashMap<String, GestureSession>()

    suspend fun loadAsset(key: String, maxBytes: Long, task: suspend () -> SizedValue?): LoadedSkinVisualAssets {
        coroutineContext.ensureActive()
        val entry: GestureSession
        synchronized(lock) {
            // Trimming runs before the lookup, so an entry over the budget is evicted even when
            // this call asked for it.
            trimToSize(maxBytes)
            activeEntries[key]?.let {
                onHit()
                return it.value
            }
            val pending = pendingEntries[key]
            if (pending != null) {
                entry = pending
                pending.count++
            } else {
                val gen = generation
                val ref = Ref.ObjectRef<GestureSession>()
                entry = GestureSession(
                    scope.async(
                        start = CoroutineStart.LAZY,
                        block = { fetchCacheEntry(this@SkinAssetCache, task, gen, key, ref, maxBytes) as LoadedSkinVisualAssets },
                    ),
                    gen,
                )
                ref.element = entry
                pendingEntries[key] = entry
            }
        }
        try {
            entry.source.start()
            val result = entry.source.await()
            // A load started before the cache was cleared belongs to an older generation.
            val cleared = synchronized(lock) { generation != entry.timestamp }
            if (cleared) {
                throw CancellationException("Skin asset cache was cleared")
            }
            return result
        } finally {
            synchronized(lock) {
                entry.count--
                if (entry.count == 0 && pendingEntries[key] === entry) {
                    pendingEntries.remove(key)
                    entry.source.cancel(null)
                }
            }
        }
    }

    fun peekAsset(key: String): LoadedSkinVisualAssets? = synchronized(lock) {
        activeEntries[key]?.also { onHit() }?.value
    }

    fun trimToSize(maxBytes: Long) {
        val iterator = activeEntries.entries.iterator()
        // A negative budget counts as zero. With 300 bytes held, a budget of 200 and oldest
        // entries of 120 and 100 bytes, only the 120-byte entry is removed.
        while (currentSize > maxBytes.coerceAtLeast(0L) && iterator.hasNext()) {
            val entry = iterator.next()
            currentSize -= entry.value.bytes
            iterator.remove()
        }
    }
}
