/*
 * Extracts every zip entry under content, then tests the manifest's format, API version and id,
 * matches each listed file by size and SHA-256, refuses unlisted files, and only then parses the
 * entry document; each refusal throws SkinException.
 */
package app.skin2

import app.skin.FileUtils
import app.skin.OesManifest
import app.skin.SkinApiVersions
import app.skin.SkinDocument
import app.skin.SkinErrorCode
import app.skin.SkinException
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.serialization.json.Json

/**
 * Unpacks an .oes skin package (a zip with manifest.json, skin.json and assets) and checks it
 * against its manifest: every listed file present with its size and SHA-256, nothing else.
 */
class SkinPackageLoader {
    private val json = Json { ignoreUnknownKeys = true }

    /** An unpacked, verified package; contentDigest identifies its content through the manifest. */
    data class StagedSkin(val manifest: OesManifest, val document: SkinDocument, val content: File, val contentDigest: String)

    fun unpackSkin(oes: File, content: File): StagedSkin {
        /**
         * mkdirs fails on an existing directory, so content must be a new path; otherwise this
         * throws IllegalStateException, not SkinException.
         */
        check(content.mkdirs()) { "无法创建皮肤内容目录" }
        var total = 0L
        ZipInputStream(oes.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory) continue
                // validatePath refuses absolute paths, backslashes and empty, '.' or '..'
                // segments, so an entry such as a/../../x cannot land outside content.
                runCatching { FileUtils.validatePath(entry.name) }.getOrElse { throw SkinException("非法文件路径：${entry.name}") }
                val file = File(content, entry.name)
                if (file.exists()) throw SkinException("重复文件：${entry.name}")
                file.parentFile!!.mkdirs()
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = zip.read(buffer)
                        if (read < 0) break
                        // total spans all entries, so the cap bounds the whole unpacked content
                        // and is checked before each chunk is written.
                        total += read
                        // Unpacked content is capped like the package, at 50 MiB.
                        if (total > 50L * 1024 * 1024) throw SkinException("皮肤内容超过 50 MiB")
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        val manifestBytes = File(content, "manifest.json").takeIf { it.isFile }?.readBytes()
            ?: throw SkinException("缺少 manifest.json")
        val manifest = runCatching { json.decodeFromString(OesManifest.serializer(), manifestBytes.decodeToString()) }
            .getOrElse { throw SkinException("manifest.json 无法解析") }
        /**
         * Only format version 1 and skin API versions 1 through 5 are accepted.
         */
        if (manifest.formatVersion != 1 || manifest.skinApi !in SkinApiVersions.supported) {
            throw SkinException("不支持的皮肤格式", SkinErrorCode.UNSUPPORTED_API_VERSION)
        }
        runCatching { FileUtils.validateId(manifest.id) }.getOrElse { throw SkinException("非法皮肤 ID") }
        val listed = manifest.files.map { it.path }.toSet()
        /**
         * Duplicate paths shrink the set, so a size mismatch catches them; the entry and preview
         * files must both be listed.
         */
        if (listed.size != manifest.files.size || manifest.entry !in listed || manifest.preview !in listed) {
            throw SkinException("清单文件列表无效")
        }
        for (digest in manifest.files) {
            val file = File(content, digest.path)
            // Hex case is ignored, so an upper-case manifest hash still matches sha256Hex's
            // lower-case output.
            if (!file.isFile || file.length() != digest.size || !FileUtils.sha256Hex(file.readBytes()).equals(digest.sha256, ignoreCase = true)) {
                throw SkinException("文件校验失败：${digest.path}")
            }
        }
        /**
         * Paths use '/' on every platform to match manifest entries; manifest.json itself need not
         * be listed.
         */
        val unlisted = content.walkTopDown().filter { it.isFile }.map { it.relativeTo(content).invariantSeparatorsPath }
            .filter { it != "manifest.json" && it !in listed }.toList()
        if (unlisted.isNotEmpty()) throw SkinException("包含未登记的文件：${unlisted.first()}")
        val document = runCatching { json.decodeFromString(SkinDocument.serializer(), File(content, manifest.entry).readText()) }
            .getOrElse { throw SkinException("skin.json 无法解析") }
        /**
         * The digest covers the manifest bytes, which pin every listed file's hash, so changing
         * any listed file changes it.
         */
        return StagedSkin(manifest, document, content, "sha256:" + FileUtils.sha256Hex(manifestBytes))
    }
}
