package image.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.completeWith
import okhttp3.OkHttpClient

/**
 * Remote images for the app's pages: decoded bitmaps in a 16 MiB memory cache, response bytes in
 * a disk cache, and the network with conditional requests. Concurrent loads of one URL share one
 * lookup and one decode. A clear moves to a new generation; work of an older generation is dropped.
 */
class ImageCache internal constructor(
    internal val diskCache: DiskCache,
    val networkClient: Lazy<OkHttpClient>,
) {
    constructor(context: Context, networkClient: Lazy<OkHttpClient>) :
        this(DiskCache(File(context.cacheDir, "remote-images"), 64L * 1024 * 1024), networkClient)

    val lock = Any()
    var generation = 0L
    val memoryCache = LinkedHashMap<BitmapKey, Bitmap>(16, 0.75f, true)
    var pendingSize = 0L
    val inFlightDisk = HashMap<String, Deferred<RemoteImageResource>>()
    val inFlightRequests = HashMap<Pair<String, BitmapKey>, Deferred<Bitmap>>()
    val runtime = Runtime()

    inner class Runtime {
        /** The cache's generation, for the loaders that reload when it moves on. */
        val events = kotlinx.coroutines.flow.MutableStateFlow(generation)

        suspend fun <T> load(phase: PreloadPhase, cacheOnly: Boolean, key: String, block: suspend () -> T): T = block()

        fun store(generation: Long, block: () -> Unit) {
            synchronized(lock) { if (isCurrent(generation)) block() }
        }

        fun isCurrent(generation: Long): Boolean = synchronized(lock) { generation == this@ImageCache.generation }
    }

    /** Stops work begun under an older generation. */
    fun checkAccess(generation: Long) {
        if (!runtime.isCurrent(generation)) throw CancellationException("Image cache was cleared")
    }

    /** A response younger than one hour is used without asking the server again. */
    fun isFresh(resource: RemoteImageResource): Boolean = System.currentTimeMillis() - resource.fetchedAtMs in 0 until 3_600_000L

    /** Loads url scaled to at most maxWidth pixels wide and hands it to request as well. */
    suspend fun loadImage(url: String, maxWidth: Int, request: (Bitmap) -> Unit): Bitmap {
        val trimmed = url.trim()
        val generation = synchronized(lock) { generation }
        val resource = lookup(trimmed, generation)
        val delivered = Ref.ObjectRef<Bitmap?>()
        DeliverBitmapJob(this, trimmed, maxWidth, generation, delivered, request).run(resource)
        return delivered.element ?: throw CancellationException("Image cache was cleared")
    }

    /** Memory first, then one shared decode per URL, fetch time and size. */
    suspend fun loadBitmap(url: String, resource: RemoteImageResource, requestedSize: Int, jobGeneration: Long): Bitmap {
        val key = BitmapKey(url, resource.fetchedAtMs, requestedSize)
        val flightKey = url to key
        val (job, owner) = synchronized(lock) {
            memoryCache[key]?.let { return it }
            inFlightRequests[flightKey]?.let { it to false }
                ?: CompletableDeferred<Bitmap>().also { inFlightRequests[flightKey] = it }.let { it to true }
        }
        if (!owner) return job.await()
        val result = runCatching { DecodeBitmapJob(this, jobGeneration, resource, requestedSize, jobGeneration, key, flightKey).run() }
        (job as CompletableDeferred<Bitmap>).completeWith(result)
        return result.getOrThrow()
    }

    fun decodeRemoteBitmap(source: RemoteImageResource, requestedSize: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(source.bytes, 0, source.bytes.size, bounds)
        var sample = 1
        // Halves the size until the wider side fits requestedSize.
        while (requestedSize > 0 && maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= requestedSize) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(source.bytes, 0, source.bytes.size, options)
            ?: throw IOException("Image cannot be decoded")
    }

    fun storeBitmap(source: RemoteImageResource, bitmapKey: BitmapKey, bitmap: Bitmap, generation: Long) {
        synchronized(lock) {
            // Results from an older generation, or of responses that forbid caching, are not kept.
            if (generation != this.generation || !source.cacheable) return
            memoryCache.put(bitmapKey, bitmap)?.let { pendingSize -= it.allocationByteCount.toLong() }
            pendingSize += bitmap.allocationByteCount.toLong()
            // Evicts the least recently used entries until the cache fits in 16 MiB.
            val iterator = memoryCache.entries.iterator()
            while (pendingSize > 16_777_216L && iterator.hasNext()) {
                pendingSize -= iterator.next().value.allocationByteCount.toLong()
                iterator.remove()
            }
        }
    }

    private suspend fun lookup(url: String, generation: Long): RemoteImageResource {
        val diskKey = "$generation:$url"
        val (job, owner) = synchronized(lock) {
            inFlightDisk[diskKey]?.let { it to false }
                ?: CompletableDeferred<RemoteImageResource>().also { inFlightDisk[diskKey] = it }.let { it to true }
        }
        if (!owner) return job.await()
        val result = runCatching {
            CacheLookupJob(this, generation, url, PreloadPhase.Visible, diskKey).run() ?: throw IOException("Image not found")
        }
        (job as CompletableDeferred<RemoteImageResource>).completeWith(result)
        return result.getOrThrow()
    }
}
