/*
 * Keeps the installed keyboard skin packages in a private directory, verifies each package against
 * its manifest, and publishes summaries and resolved skins as state flows. start runs cleanup,
 * which removes staging folders and resolves backups, and then refresh, which loads every package
 * directory. Loaded packages are cached per id. A revision counter, raised by each updateSkin,
 * stops any load that began before an update from being cached or published. Per-id monitors from
 * lockFor serialize work on one package, and the shared lock, always taken innermost, guards the
 * flows, the cache, revision and the lock table.
 */
package app.skin

import android.content.Context
import builtin.builtInSkins
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class SkinPackageStore(context: Context) {
    /**
     * Lives under noBackupFilesDir, so Android's automatic backup leaves installed packages out.
     * Each package is a subdirectory named by its id.
     */
    private val skinsDir = File(context.noBackupFilesDir, "keyboard-skins")
    /**
     * Reads the whole file into memory and returns its SHA-256 as hex, which is compared
     * case-insensitively with the manifest hashes.
     */
    private val hasher: (File) -> String = { FileUtils.sha256Hex(it.readBytes()) }
    /**
     * Unknown keys in manifest or skin JSON are ignored instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val _installedPackages =
        MutableStateFlow<List<InstalledSkinSummary>>(emptyList()) // installedPackages 的内部可变状态容器。
    /**
     * Starts with only the built-in skins, so the catalog can be used before start finishes.
     */
    private val _installedSkins =
        MutableStateFlow<SkinCatalog>(SkinCatalog(builtInSkins())) // installedSkins 的内部可变状态容器。
    val initialized =
        MutableStateFlow(false)
    /**
     * Suspending callers can await this instead of collecting initialized.
     */
    val ready = CompletableDeferred<Unit>()
    /**
     * SupervisorJob keeps one failed job from cancelling the scope. Work runs on the IO dispatcher
     * because every step touches the file system.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Innermost monitor: it guards started, revision, idLocks, cache and the two mutable flows,
     * and no other monitor is acquired while it is held.
     */
    private val lock = Any()
    private var started = false
    /**
     * Raised by each updateSkin. Readers capture it before loading and cache or publish only if it
     * is unchanged. For example, a refresh that read 3 while an update moved it to 4 discards its
     * list.
     */
    private var revision = 0L
    /**
     * Holds one monitor object per package id. lockFor creates it on the first request and reuses
     * it for every later call with that id.
     */
    private val idLocks = LinkedHashMap<String, Any>()
    /**
     * Verified load results keyed by directory name. An entry is removed when an update begins,
     * and a result is stored only if no update intervened.
     */
    private val cache = LinkedHashMap<String, Pair<InstalledSkinSummary, ResolvedKeyboardSkin>>()
    val installedPackages = _installedPackages.asStateFlow() // 返回已安装的皮肤包的只读状态。
    val installedSkins = _installedSkins

    fun start() {
        synchronized(lock) {
            // Later calls return at once, so the initial cleanup and refresh run once per store.
            if (started) return
            started = true
        }
        // initialized becomes true and ready completes when this job ends, even if cleanup or
        // refresh threw.
        scope.launch {
            cleanup()
            refresh()
        }.invokeOnCompletion {
            initialized.value = true
            ready.complete(Unit)
        }
    }

    /**
     * Returns only the summary. A cache miss loads from disk without restoring backups.
     */
    fun getPackage(id: String): InstalledSkinSummary? {
        val current = synchronized(lock) { revision }
        return loadCached(skinsDir.resolve(id), current, false)
            ?.let { it.first }
    }

    @Synchronized
    fun refresh() {
        val before = synchronized(lock) { revision }
        val loaded =
            (skinsDir.listFiles() ?: throw IllegalStateException("无法读取皮肤目录"))
                .asSequence().filter { it.isDirectory }.mapNotNull {
                    loadCached(it, before, false)
                }.toList()
        // If an update raised the revision during the scan, the list may be stale and is
        // discarded. The update publishes its own entry.
        synchronized(lock) { if (before == revision) publish(loaded) }
    }

    /**
     * Verifies one package directory and builds its summary and runtime skin. Any failed check or
     * exception, including I/O and JSON errors, yields null instead of throwing.
     */
    private fun loadPackage(directory: File): Pair<InstalledSkinSummary, ResolvedKeyboardSkin>? =
        runCatching {
            val manifestFile = directory.resolve("manifest.json")
            // The manifest must be between 1 byte and 20 MiB (20971520 bytes). The same bound
            // applies to the skin document.
            require(manifestFile.isFile && manifestFile.length() in 1L..20971520L)
            val manifestBytes = manifestFile.readBytes()
            val manifest = json.decodeFromString(OesManifest.serializer(), manifestBytes.decodeToString())
            FileUtils.validateId(manifest.id)
            // The directory name must equal the manifest id, which lets the other methods address
            // a package by its id alone.
            require(manifest.id == directory.name)
            require(manifest.formatVersion == 1)
            require(manifest.skinApi in SkinApiVersions.supported)
            require(manifest.entry == "skin.json")
            require(manifest.preview == "assets/preview.webp")
            // A package cannot reuse the id of a built-in skin.
            require(builtInSkins().none { it.id == manifest.id })
            // 清单列出的每个文件都必须唯一、位于包目录内，且大小与哈希一致。
            val listed = LinkedHashSet<String>()
            for (entry in manifest.files) {
                FileUtils.validatePath(entry.path)
                require(listed.add(entry.path))
                val file = directory.resolve(entry.path)
                require(file.isFile && file.length() == entry.size)
                // Canonical paths resolve symlinks and '..' segments, so a listed file must really
                // sit below the package directory.
                require(file.canonicalPath.startsWith(directory.canonicalPath + File.separator))
                require(hasher(file).equals(entry.sha256, ignoreCase = true))
            }
            // Both files must be listed, so the skin document and the preview have already been
            // size- and hash-checked in the loop above.
            require(manifest.entry in listed && manifest.preview in listed)
            val documentFile = directory.resolve(manifest.entry)
            require(documentFile.length() in 1L..20971520L)
            val document = json.decodeFromString(SkinDocument.serializer(), documentFile.readText())
            // Stored next to the package rather than listed in the manifest. It must be exactly 64
            // hex digits, or the package is rejected.
            val packageSha = directory.resolve(".package-sha256").readText().trim()
                .also { require(Regex("[0-9a-fA-F]{64}").matches(it)) }
            // Optional: it is ignored when missing, longer than 2048 bytes or blank.
            val source = directory.resolve(".source").takeIf { it.isFile && it.length() <= 2048L }
                ?.readText()?.trim()?.takeIf(String::isNotBlank)
            val summary = InstalledSkinSummary(
                manifest.id,
                manifest.name,
                manifest.author,
                manifest.description,
                manifest.versionCode,
                manifest.versionName,
                source,
                packageSha
            )
            // assetFile leaves out asset references that are missing or that escape the directory,
            // so they do not fail the load.
            val runtimeAssets = SkinRuntimeAssets(
                root = directory,
                keyboardBackground = document.surfaces.keyboard.background?.asset?.let { assetFile(directory, it) },
                voiceBackground = document.surfaces.voice.background?.asset?.let { assetFile(directory, it) },
                font = document.typography.fontAsset?.let { assetFile(directory, it) },
                keySound = document.feedback.soundAsset?.let { assetFile(directory, it) },
                icons = document.roleOverrides.mapNotNull { (role, override) ->
                    override.iconAsset?.let { assetFile(directory, it) }?.let { role to it }
                }.toMap(),
                candidateIcons = document.candidateIcons.mapNotNull { (slot, icon) ->
                    assetFile(directory, icon.iconAsset)?.let { slot to it }
                }.toMap(),
                chromeImages = document.operationControls.values
                    .flatMap { listOf(it.off, it.on) }
                    .flatMap { listOfNotNull(it.fullAsset, it.switchAsset) }
                    .mapNotNull { path -> assetFile(directory, path)?.let { path to it } }
                    .toMap(),
                keyBackgrounds = if (manifest.skinApi < 5) emptyMap()
                else keyFiles(document.keyVisualOverrides, directory) { it.background?.asset },
                keyForegroundIcons = if (manifest.skinApi >= 5)
                    keyFiles(document.keyVisualOverrides, directory) { it.foregroundIcon?.asset }
                else emptyMap()
            )
            summary to ResolvedKeyboardSkin(
                id = manifest.id,
                name = manifest.name,
                versionCode = manifest.versionCode,
                versionName = manifest.versionName,
                builtIn = false,
                document = document,
                assets = runtimeAssets,
                verifiedContentId = "sha256:" + FileUtils.sha256Hex(manifestBytes)
            )
        }.getOrNull()

    /**
     * Maps each key action id to the file chosen by select. Overrides with no asset or an unusable
     * path are skipped.
     */
    private fun keyFiles(
        overrides: Map<String, SkinKeyVisualOverride>, directory: File,
        select: (SkinKeyVisualOverride) -> String?
    ) = overrides.mapNotNull { (actionId, override) ->
        select(override)?.let { assetFile(directory, it)?.let { actionId to it } }
    }.toMap()

    /**
     * Returns null for a missing path, a directory, or a path whose canonical form leaves the
     * package directory.
     */
    private fun assetFile(directory: File, path: String): File? =
        directory.resolve(path).takeIf {
            it.isFile && it.canonicalPath.startsWith(directory.canonicalPath + File.separator)
        }

    /**
     * Swaps one package's entries in both flows, and a null result removes the package. Summaries
     * are re-sorted by name, while the skin is appended after the others.
     */
    private fun replaceEntries(
        id: String, loaded: Pair<InstalledSkinSummary, ResolvedKeyboardSkin>?
    ) {
        synchronized(lock) {
            val summaries =
                (_installedPackages.value.filter { it.id != id } + listOfNotNull(loaded?.first))
                    .sortedBy { it.name }
            _installedPackages.value = summaries
            val skins = _installedSkins.value.skins.filter { it.id != id } + listOfNotNull(loaded?.second)
            _installedSkins.value = SkinCatalog(skins)
        }
    }

    /**
     * Runs block, which changes the package on disk, and then republishes that package from disk.
     * The store's monitor serializes updates with each other and with refresh, and the per-id
     * monitor blocks concurrent loads of the same id. Returns the result of block.
     */
    fun <T> updateSkin(id: String, block: () -> T): T =
        synchronized(this) {
            FileUtils.validateId(id)
            synchronized(lockFor(id)) {
                // Raising revision before block stops loads that read the old value from caching
                // or publishing files that may be half written.
                synchronized(lock) { revision++; cache.remove(id) }
                val after = try {
                    block()
                } catch (e: Throwable) {
                    // Cleared again so the reload below reads from disk and not from any entry
                    // stored while block ran. The original error is rethrown afterwards.
                    val restoredRevision = synchronized(lock) { cache.remove(id); revision }
                    // 更新失败时按磁盘上的当前内容重新发布该皮肤。
                    replaceEntries(
                        id,
                        loadCached(skinsDir.resolve(id), restoredRevision, false)
                    )
                    throw e
                }
                // Reloads with the current revision so the fresh result is also cached for later
                // readers.
                val publishedRevision = synchronized(lock) { revision }
                replaceEntries(id, loadCached(skinsDir.resolve(id), publishedRevision, false))
                after
            }
        }

    internal suspend fun findSkin(id: String): ResolvedKeyboardSkin? {
        // Built-in skins take precedence and are returned without touching the disk.
        builtInSkins().find { it.id == id }?.let { return it }
        return withContext(Dispatchers.IO) {
            val current = synchronized(lock) { revision }
            // Passing true lets a missing package be recovered from its backup directory before
            // loading.
            loadCached(skinsDir.resolve(id), current, true)?.second
        }
    }

    /**
     * Called with lock held from refresh. Replaces the whole catalog, with built-in skins first
     * and then installed skins by name.
     */
    private fun publish(loaded: List<Pair<InstalledSkinSummary, ResolvedKeyboardSkin>>) {
        val sorted = loaded.sortedBy { it.first.name }
        _installedPackages.value = sorted.map { it.first }
        _installedSkins.value = SkinCatalog(builtInSkins() + sorted.map { it.second })
    }

    /**
     * Checks the cache, then loads from disk, all under the per-id monitor so one id is never
     * loaded twice at once. The revision argument is the value the caller read earlier, and a
     * result is stored only if revision still matches it.
     */
    private fun loadCached(
        directory: File,
        revision: Long,
        install: Boolean
    ): Pair<InstalledSkinSummary, ResolvedKeyboardSkin>? =
        synchronized(lockFor(directory.name)) {
            synchronized(this.lock) { cache[directory.name] }
                ?: run {
                    // Only when installing and the package directory is missing, every backup
                    // whose parsed id matches is restored, which makes that backup the live
                    // directory.
                    if (install && !directory.exists()) {
                        (skinsDir.listFiles() ?: throw IllegalStateException("无法读取皮肤目录"))
                            .filter { parseBackupId(it) == directory.name }
                            .forEach { restoreBackup(it) }
                    }
                    loadPackage(directory)?.also {
                        synchronized(lock) {
                            if (this.revision == revision) cache[directory.name] = it
                        }
                    }
                }
        }

    /**
     * Resolves one backup for its id. If the live directory exists, the backup is deleted;
     * otherwise the backup is renamed to become it. Names that do not parse are ignored.
     */
    private fun restoreBackup(backup: File) {
        val id = parseBackupId(backup) ?: return
        synchronized(lockFor(id)) {
            // Rechecked under the lock because an earlier holder may already have moved or deleted
            // this backup.
            if (!backup.exists()) return
            val directory = skinsDir.resolve(id)
            if (directory.exists()) check(backup.deleteRecursively()) { "无法清理皮肤备份目录" }
            else check(backup.renameTo(directory)) { "无法恢复皮肤备份目录" }
        }
    }

    /**
     * Removes leftover staging directories and resolves every backup. An entry that cannot be
     * deleted or renamed throws IllegalStateException, and start then skips refresh.
     */
    fun cleanup() {
        (skinsDir.listFiles() ?: throw IllegalStateException("无法读取皮肤目录")).forEach { candidate ->
            when {
                candidate.name.startsWith(".staging-") ->
                    check(candidate.deleteRecursively()) { "无法清理皮肤暂存目录" }
                candidate.name.startsWith(".backup-") -> restoreBackup(candidate)
            }
        }
    }

    private fun lockFor(id: String) = synchronized(lock) { idLocks.getOrPut(id) { Any() } }

    private companion object {
        // 备份目录名为 ".backup-" + id + "-" + 36 个字符的后缀。
        fun parseBackupId(backup: File): String? {
            if (!backup.name.startsWith(".backup-")) return null
            // For id abc the name has 8 + 3 + 1 + 36 = 48 characters, so dash is 11, the '-' after
            // abc, and substring(8, 11) gives abc. dash must exceed 8 so the id is not empty.
            val dash = backup.name.length - 37
            if (dash <= 8 || backup.name.getOrNull(dash) != '-') return null
            // The id must also pass validateId, otherwise the directory is not treated as a
            // backup.
            return backup.name.substring(8, dash).takeIf {
                runCatching { FileUtils.validateId(it) }.isSuccess
            }
        }
    }
}
