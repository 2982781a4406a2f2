package app.skin

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * Installs verified skin packages into the skins directory that SkinPackageStore reads, one id at
 * a time, keeping the previous copy as a backup until the new one is in place.
 */
class PackageStore(context: Context, private val skins: SkinPackageStore) {
    private val skinsDir = File(context.noBackupFilesDir, "keyboard-skins")

    val ready get() = skins.ready

    fun initialize() {
        skinsDir.mkdirs()
        skins.start()
    }

    /** The installed packages the installer compares a new one against. */
    data class Catalog(val keyboardSkins: List<ManagedSkinRecord>)

    fun updateSkin(id: String, decide: (Catalog) -> PackageAcceptance): SkinImportOutcome {
        var installed: InstalledSkinSummary? = null
        // The published list is read rather than the package store's cache, so the store
        // republishes the skin from disk once this returns.
        val acceptance = skins.updateSkin(id) {
            installed = skins.installedPackages.value.firstOrNull { it.id == id }
            decide(Catalog(listOfNotNull(installed?.let { record(it) }))).also {
                if (it is PackageAcceptance.Install) install(id, it)
            }
        }
        return when (acceptance) {
            PackageAcceptance.NewerInstalled -> SkinRejected("已安装更高版本的皮肤")
            PackageAcceptance.Unchanged -> SkinNoOp(installed!!)
            is PackageAcceptance.Install -> SkinInstalled(
                checkNotNull(skins.installedPackages.value.firstOrNull { it.id == id }) { "皮肤安装后无法读取" },
                updated = installed != null,
            )
        }
    }

    private fun install(id: String, acceptance: PackageAcceptance.Install) {
        val target = File(skinsDir, id)
        val backup = File(skinsDir, ".backup-$id-${UUID.randomUUID()}")
        if (target.exists()) check(target.renameTo(backup)) { "无法备份已安装的皮肤" }
        try {
            check(acceptance.content.renameTo(target)) { "无法移动皮肤文件" }
            File(target, ".package-sha256").writeText(acceptance.record.packageSha256)
            acceptance.record.source?.let { File(target, ".source").writeText(it) }
        } catch (e: Exception) {
            // The previous copy is put back, so a failed install leaves the old skin in place.
            target.deleteRecursively()
            if (backup.exists()) backup.renameTo(target)
            throw e
        }
        backup.deleteRecursively()
    }

    private fun record(summary: InstalledSkinSummary): ManagedSkinRecord {
        val manifest = File(File(skinsDir, summary.id), "manifest.json")
        val installedAt = manifest.lastModified()
        return ManagedSkinRecord(
            summary.id, summary.name, summary.author, summary.description, summary.versionCode, summary.versionName,
            null, ContentPackageKind.Skin, summary.source, summary.packageSha256, summary.packageSha256,
            "sha256:" + FileUtils.sha256Hex(manifest.readBytes()), installedAt, installedAt,
        )
    }
}
