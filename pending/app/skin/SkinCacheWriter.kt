/*
 * Loads one named skin from the store's skins directory with hash checking and publishes it into
 * the store's package and skin lists. The revision is read under the store lock and the load runs
 * outside it. The lock is then taken again, and the result is committed only if the revision is
 * unchanged and the cache map still holds that exact loaded pair; otherwise the loop loads again.
 */
package app.skin

import app.dispatch.SortComparator
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class SkinCacheWriter(
    private val skinName: String,
    private val cache: SkinPackageStore,
) {
    suspend fun write(): ResolvedKeyboardSkin {
        validateId(skinName)
        // An existing directory passes; otherwise mkdirs must succeed or check throws
        // IllegalStateException.
        check(cache.skinsDir.isDirectory || cache.skinsDir.mkdirs()) { "无法创建皮肤目录" }
        // Retry until the skin is loaded against an unchanged store revision.
        while (true) {
            currentCoroutineContext().ensureActive()
            val generation = synchronized(cache.lock) { cache.revision }
            val loaded = cache.loadCached(cache.skinsDir.resolve(skinName), generation, verifyHash = true)
            currentCoroutineContext().ensureActive()
            synchronized(cache.lock) {
                // return@synchronized only leaves the lock block, so a changed revision sends the
                // loop round for a fresh load.
                if (generation != cache.revision) return@synchronized
                // A null load under an unchanged revision throws instead of retrying.
                checkNotNull(loaded) { "所选皮肤不存在或校验失败" }
                // Reference comparison: if another writer replaced the cached pair, retry.
                if (cache.cache[skinName] !== loaded) return@synchronized
                check(cache.initialized.value || !loaded.first.source.isNullOrBlank()) { "所选皮肤已不再支持" }
                // Removing every entry with this id before appending leaves exactly one package
                // for it.
                cache.installedPackages.value = (cache.installedPackages.value.filter { it.id != skinName } + loaded.first)
                    .sortedWith(SortComparator(3))
                cache.installedSkins.value = SkinCatalog(
                    cache.installedSkins.value.skins.filterNot { it.skinId == skinName } + loaded.second,
                )
                // Non-local return leaves write with the skin while still holding the lock.
                return loaded.second
            }
        }
    }
}
