package cache

import android.util.LruCache

/** Decoded resources kept in memory, cleared when memory runs low or privacy is withdrawn. */
class MemoryResourceCache(maxEntries: Int = 64) {
    val entries = LruCache<String, Any>(maxEntries)

    fun clear() = entries.evictAll()
}
