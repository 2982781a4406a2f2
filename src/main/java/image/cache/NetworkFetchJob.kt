/*
 * Downloads an image over OkHttp and records the result in the caches. The asynchronous call is
 * bridged into a suspending coroutine. When a stale copy exists, its ETag and Last-Modified become
 * conditional request headers. A 304 answer reuses the stale bytes with a new fetch time. A
 * successful answer builds a new resource, which is cacheable unless Cache-Control lists no-store,
 * no-cache or private. Cacheable results are written to disk. Other results delete the disk entry
 * and evict this URL's bitmaps from memory. The generation is checked before and after each step.
 */
package image.cache

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class NetworkFetchJob(
    private val cache: ImageCache,
    private val generation: Long,
    private val url: String,
    private val stale: RemoteImageResource?,
) {
    suspend fun run(): RemoteImageResource {
        cache.checkAccess(generation)
        val fetched = suspendCancellableCoroutine<RemoteImageResource> { cont ->
            val builder = Request.Builder()
                .url(url)
                .header("Accept", "image/*")
            if (stale != null) {
                stale.weakTag?.let { builder.header("If-None-Match", it) }
                stale.lastModified?.let { builder.header("If-Modified-Since", it) }
            }
            val call = cache.networkClient.value.newCall(builder.build())
            // Cancelling the coroutine cancels the OkHttp call, so an abandoned load stops the
            // download.
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        // A 304 is accepted only with a stale copy. Without one, it falls to the
                        // next check, because OkHttp counts only codes 200 to 299 as successful,
                        // and fails with "Image request failed: 304".
                        if (response.code == 304 && stale != null) {
                            cont.resume(
                                stale.copy(
                                    fetchedAtMs = System.currentTimeMillis(),
                                    cacheable = true,
                                ),
                            )
                            return
                        }
                        if (!response.isSuccessful) {
                            cont.resumeWithException(IOException("Image request failed: ${response.code}"))
                            return
                        }
                        // A failure while reading the body is passed to the coroutine as an
                        // exception instead of escaping from the callback.
                        val bytes = try {
                            response.body!!.bytes()
                        } catch (e: IOException) {
                            cont.resumeWithException(e)
                            return
                        }
                        val now = System.currentTimeMillis()
                        // Cacheability comes from the Cache-Control tokens. For example,
                        // "max-age=60, No-Store" gives the tokens max-age=60 and no-store, so the
                        // result is not cacheable. A missing header becomes an empty string, which
                        // leaves no tokens, so the result is cacheable.
                        cont.resume(
                            RemoteImageResource(
                                bytes = bytes,
                                fetchedAtMs = now,
                                weakTag = response.headers["ETag"],
                                lastModified = response.headers["Last-Modified"],
                                cacheable = response.headers["Cache-Control"].orEmpty()
                                    .split(',')
                                    .mapNotNull { it.trim().lowercase().takeIf { item -> item.isNotEmpty() } }
                                    .none { it == "no-store" || it == "no-cache" || it == "private" },
                            ),
                        )
                    }
                }
            })
        }
        // The generation may have changed while the request was suspended, so it is checked again
        // before any cache is touched.
        cache.checkAccess(generation)
        if (fetched.cacheable) {
            cache.diskCache.writeEntry(
                key = url,
                body = fetched.bytes,
                savedAtMillis = fetched.fetchedAtMs,
                etag = fetched.weakTag,
                lastModified = fetched.lastModified,
                onWritten = { publish ->
                    cache.checkAccess(generation)
                    publish()
                },
            )
            cache.checkAccess(generation)
        } else {
            cache.diskCache.deleteEntry(url)
            // Drop every decoded bitmap of this URL from the memory cache.
            synchronized(cache.lock) {
                cache.memoryCache.entries.removeIf {
                    if (it.key.url == url) {
                        // pendingSize is reduced by each evicted bitmap's allocation size so that
                        // it stays in step with the memory cache's contents. For example, evicting
                        // two 4 MB bitmaps lowers it by 8 MB.
                        cache.pendingSize -= it.value.allocationByteCount.toLong()
                        true
                    } else {
                        false
                    }
                }
            }
            cache.checkAccess(generation)
        }
        return fetched
    }
}
