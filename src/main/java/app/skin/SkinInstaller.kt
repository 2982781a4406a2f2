/*
 * Installs a downloaded skin package. It waits until the package store is ready, then runs
 * installs one at a time under a mutex. Each install copies the download into its own staging
 * directory with a size cap and unpacks it. It then checks the minimum app version, built-in id
 * clashes and the declared font. The store's updateSkin then decides whether to install, report no
 * change or keep a newer install, and the staging directory is deleted afterwards.
 */
package app.skin

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import app.skin2.SkinPackageLoader
import builtin.builtInSkins
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

internal class SkinInstaller(
    context: Context, private val repository: PackageStore,
) {
    private val directory: File = context.noBackupFilesDir.resolve("keyboard-skins")
    /**
     * Read once at construction and compared against each manifest's minAppVersionCode.
     */
    private val versionCode: Long = context.packageManager.getPackageInfo(
        context.packageName, 0
    ).let {
        // longVersionCode exists only from API 28; older devices widen the deprecated int
        // versionCode.
        if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else {
            @Suppress("DEPRECATION")
            it.versionCode.toLong()
        }
    }

    private val decodeCache = SkinPackageLoader()
    /**
     * Lets only one package be copied, unpacked and passed to repository.updateSkin at a time.
     */
    private val mutex = Mutex()

    /**
     * If repository initialisation or readiness fails, the result is SkinFailure and nothing is
     * written to disk. The lock is taken only after the store is ready.
     */
    suspend fun installOnDispatcher(download: DownloadedFile): SkinImportOutcome =
        withContext(Dispatchers.IO) {
            try {
                // 等待皮肤仓库加载完成
                repository.initialize()
                repository.ready.await()
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the caller is not reported as SkinFailure by the
                // catch below.
                throw e
            } catch (e: Exception) {
                return@withContext SkinFailure()
            }
            mutex.withLock { installSkin(download) }
        }

    /**
     * A SkinException becomes SkinRejected with a message chosen by its reason, and any other
     * exception becomes SkinFailure. The finally block deletes staging on every path, including
     * success.
     */
    private fun installSkin(download: DownloadedFile): SkinImportOutcome {
        directory.mkdirs()
        // The random UUID gives each attempt its own directory.
        val staging = directory.resolve(".staging-${UUID.randomUUID()}")
        try {
            return installStaged(download, staging)
        } catch (e: SkinException) {
            return SkinRejected(
                when (e.reason) {
                    SkinErrorCode.INVALID_PACKAGE -> "皮肤包校验失败，请更换后重试"
                    SkinErrorCode.UNSUPPORTED_APP_VERSION -> "当前 App 版本过低，无法安装此皮肤"
                    SkinErrorCode.UNSUPPORTED_API_VERSION -> "当前 App 不支持此皮肤格式或版本"
                }
            )
        } catch (e: Exception) {
            return SkinFailure()
        } finally {
            staging.deleteRecursively()  // 清理临时目录
        }
    }

    private fun installStaged(
        download: DownloadedFile, staging: File,
    ): SkinImportOutcome {
        // If mkdirs returns false, this throws IllegalStateException, which installSkin reports as
        // SkinFailure rather than SkinRejected.
        check(staging.mkdirs()) { "无法创建安装暂存目录" }
        val oes = staging.resolve("package.oes")
        download.file.inputStream().use { input ->
            oes.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                // The count runs while copying, so an oversized file stops at the first chunk past
                // 52,428,800 bytes; a file of exactly that size passes.
                var total = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    total += read.toLong()
                    if (total > MAX_PACKAGE_BYTES) throw SkinException("压缩包超过 50 MiB")
                    output.write(buffer, 0, read)
                }
            }
        }
        val staged = decodeCache.unpackSkin(oes, staging.resolve("content"))
        val manifest = staged.manifest
        // For example, minAppVersionCode 120 against an installed app at 110 is rejected before
        // any other check.
        if (manifest.minAppVersionCode > versionCode) {
            return SkinRejected("当前 App 版本过低，无法安装此皮肤")
        }

        // 拒绝覆盖内置皮肤 ID
        if (builtInSkins().any { it.id == manifest.id }) {
            return SkinRejected("不能覆盖内置皮肤 ID")
        }
        // Runs before the store update, so an unloadable font rejects the whole package.
        checkTypeface(staging.resolve("content"), staged.document)

        // Against the current catalog, a lower versionCode gives NewerInstalled. An equal version
        // with an equal contentDigest gives Unchanged. Anything else installs, e.g. installed
        // version 5 with digest A and a package at version 5 with digest B.
        val outcome = repository.updateSkin(manifest.id) { catalog ->
            val existing = catalog.keyboardSkins.firstOrNull { it.id == manifest.id }
            if (existing != null) {
                when {
                    manifest.versionCode < existing.versionCode ->
                        return@updateSkin PackageAcceptance.NewerInstalled
                    manifest.versionCode == existing.versionCode -> {
                        // 相同版本仅当哈希完全一致时才视为 Unchanged
                        if (existing.contentDigest == staged.contentDigest) {
                            return@updateSkin PackageAcceptance.Unchanged
                        }
                    }
                }
            }
            // Both timestamps share one value, and both sha256 fields take the download's hash.
            val now = System.currentTimeMillis()
            val managed = ManagedSkinRecord(
                skinId = manifest.id,
                name = manifest.name,
                author = manifest.author,
                description = manifest.description,
                versionCode = manifest.versionCode,
                versionName = manifest.versionName,
                packageId = download.packageId,
                kind = ContentPackageKind.Skin,
                source = download.source,
                originalPackageSha256 = download.sha256,
                packageSha256 = download.sha256,
                contentDigest = staged.contentDigest,
                downloadedTimestamp = now,
                installedTimestamp = now,
            )
            PackageAcceptance.Install(
                content = staged.content, contentDigest = staged.contentDigest,
                record = managed, signatureFingerprint = download.signatureFingerprint,
            )
        }
        return outcome
    }

    // 确认皮肤声明的字体可以加载
    private fun checkTypeface(contentDirectory: File, document: SkinDocument) {
        // A skin that declares no font needs no check.
        val asset = document.typography.fontAsset ?: return
        // A thrown error or a null result both become a SkinException naming the asset.
        runCatching { Typeface.Builder(contentDirectory.resolve(asset)).build() }.getOrNull()
            ?: throw SkinException("字体无法加载：$asset")
    }

    companion object {
        private const val MAX_PACKAGE_BYTES = 50L * 1024L * 1024L
    }
}
