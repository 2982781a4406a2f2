/*
 * Resolves one URL to image bytes by trying the disk cache before the network. It first checks
 * that its generation is still allowed, then reads a disk entry no older than 30 days. A fresh
 * entry is returned directly. Otherwise the fetch goes through the runtime's cache-only load under
 * the key "image:<url>", running a NetworkFetchJob that is given any stale disk entry. The finally
 * block clears this lookup's key from inFlightDisk under the cache lock, whether the job returns,
 * throws or is cancelled.
 */
package image.cache

class CacheLookupJob(
    private val cache: ImageCache,
    private val generation: Long,
    private val url: String,
    private val key: PreloadPhase,
    private val diskInFlightKey: String,
) {
    suspend fun run(): RemoteImageResource? {
        try {
            cache.checkAccess(generation)
            // Maximum age of a disk entry: 30 days.
            val disk = cache.diskCache.readEntry(url, maxAgeMillis = 2_592_000_000L)
                ?.let {
                    RemoteImageResource(
                        bytes = it.bytes,
                        fetchedAtMs = it.savedAtMillis,
                        weakTag = it.etag,
                        lastModified = it.lastModified,
                        cacheable = true,
                    )
                }
            // A stale disk entry is not discarded: NetworkFetchJob receives it, so its ETag and
            // Last-Modified can make the request conditional.
            return if (disk != null && cache.isFresh(disk)) {
                disk
            } else {
                cache.runtime.load(phase = key, cacheOnly = true, key = "image:$url") {
                    NetworkFetchJob(cache, generation, url, disk).run()
                }
            }
        } finally {
            synchronized(cache.lock) {
                cache.inFlightDisk.remove(diskInFlightKey)
            }
        }
    }
}
