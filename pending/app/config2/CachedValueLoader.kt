/*
 * Waits for the repository to load, then returns its cached entry only if it matches this owner
 * key and is fresh.
 */
package app.config2

class CachedValueLoader(
    private val cache: AppConfigRepository,
    private val ownerKey: String,
    private val nowMillis: Long,
) {
    suspend fun load(): CachedEntry? {
        cache.awaitLoaded()
        return synchronized(cache) {
            val cached = cache.cachedValue
            if (cached != null && cached.ownerKey == ownerKey) {
                // A savedAtMillis later than nowMillis gives a negative age, which is also
                // rejected.
                val age = nowMillis - cached.savedAtMillis
                // Entries are valid for seven days.
                if (0L > age || age >= 604_800_000L) null else cached
            } else null
        }
    }
}
