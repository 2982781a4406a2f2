/*
 * Checks that altered bundled Rime files are installed again when the SDK opens, and that
 * DictionaryManager accepts packs only when they are signed by the key it is handed. Packs come
 * from archive, which signs the manifest with SHA256withRSA and zips it with the Base64 signature
 * and the payload files. The manifest fields come from info, whose file hashes tie each payload to
 * that signature. Each pack test uses a fresh manager and installs the names pack first where a
 * later step needs it.
 */
package com.jalvivel.basicinput

import android.app.Application
import com.jalvivel.contracts.InputMode
import com.jalvivel.contracts.InputSessionOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import java.io.File
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The pins on the bundled Rime files and the signatures on dictionary packs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DictionaryIntegrityTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun alteredBundledFilesAreInstalledAgain() {
        // Opening once installs the bundled files under noBackupFilesDir, so the schema exists to
        // be altered.
        BasicInputSdk.open(context).close()
        val schema = context.noBackupFilesDir.walk().first { it.name == "jalvivel_ice.schema.yaml" && it.path.contains("main/base") }
        val original = schema.readText()
        // Swapping luna_pinyin for a missing name breaks the schema; the next open must restore
        // the text before pinyin typing works.
        schema.writeText(original.replace("luna_pinyin", "missing"))
        BasicInputSdk.open(context).use { engine ->
            assertEquals(original, schema.readText())
            engine.openSession(InputSessionOptions.standard(InputMode.PINYIN_26_KEY)).use {
                assertTrue(it.append("nihao").candidates.any { c -> c.text == "你好" })
            }
        }
    }

    /**
     * A new 2048-bit RSA pair for each test instance; its public half is what every install call
     * is told to trust.
     */
    private val trusted = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    /**
     * One tab-separated entry whose code ci ku is what typing ciku matches later.
     */
    private val entries = "Rime词库\tci ku\t100\n".toByteArray()

    /**
     * Lowercase hex, two digits per byte, so 64 characters for a SHA-256 digest.
     */
    private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Returns fields without outer braces, so callers can wrap them as a whole manifest or nest
     * them as a delta target.
     */
    private fun info(version: String, entries: ByteArray) = """"type":"CELL","packId":"names","version":"$version","name":"人名",
        "category":"cell","description":"人名词库","resourceApiVersion":1,"userDataCompatibilityVersion":1,
        "files":{"entries.tsv":"${sha(entries)}"}"""

    /** A zip of manifest.json, the given entries and the manifest's signature. */
    private fun archive(name: String, manifest: String, key: PrivateKey, vararg files: Pair<String, ByteArray>) =
        File(context.cacheDir, name).apply {
            val bytes = manifest.toByteArray()
            // Only the manifest bytes are signed; the payload files are covered through the
            // SHA-256 hashes listed inside it.
            val signature = Signature.getInstance("SHA256withRSA").run { initSign(key); update(bytes); sign() }
            ZipOutputStream(outputStream()).use { zip ->
                for ((entry, content) in listOf("manifest.json" to bytes, "signature" to Base64.getEncoder().encode(signature)) + files) {
                    zip.putNextEntry(ZipEntry(entry)); zip.write(content); zip.closeEntry()
                }
            }
        }

    private fun installNames(manager: DictionaryManager) =
        manager.installWithPublicKey(archive("names.zip", "{${info("2026.01.1", entries)}}", trusted.private, "entries.tsv" to entries), trusted.public)

    @Test
    fun signedCellPacksInstallAndJoinTheDictionary() {
        val foreign = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val manager = DictionaryManager.create(context)
        assertThrows(DictionaryException::class.java) {
            // Signed by the foreign key but checked against the trusted public key, so
            // installation must throw.
            manager.installWithPublicKey(archive("foreign.zip", "{${info("2026.01.1", entries)}}", foreign.private, "entries.tsv" to entries), trusted.public)
        }
        val info = installNames(manager)
        assertEquals(DictionaryPackType.CELL, info.type)
        assertTrue(info in manager.listInstalled())
        manager.setCellEnabled("names", "2026.01.1", true)
        BasicInputSdk.open(context).use { engine ->
            engine.openSession(InputSessionOptions.standard(InputMode.PINYIN_26_KEY)).use {
                assertTrue(it.append("ciku").candidates.any { c -> c.text == "Rime词库" })
            }
        }
        // After the engine opens with the enabled pack, the generation the manager wants and the
        // one in use match.
        assertEquals(manager.state.desiredGenerationSha256, manager.state.activeGenerationSha256)
    }

    @Test
    fun aManifestWithoutAVersionIsRefused() {
        // The replace drops the version pair with its trailing comma, so the manifest stays valid
        // JSON and lacks only the version.
        val manifest = "{${info("2026.01.1", entries).replace("\"version\":\"2026.01.1\",", "")}}"
        assertThrows(DictionaryException::class.java) {
            DictionaryManager.create(context).installWithPublicKey(archive("bare.zip", manifest, trusted.private, "entries.tsv" to entries), trusted.public)
        }
    }

    @Test
    fun aPackEnabledAgainAfterRemovalStaysInstalled() {
        val manager = DictionaryManager.create(context)
        installNames(manager)
        manager.setCellEnabled("names", "2026.01.1", true)
        // Promoting the desired generation makes the enabled pack active before it is removed and
        // enabled again.
        manager.promoteDesired(manager.state.desiredGenerationSha256)
        manager.remove("names", "2026.01.1")
        manager.setCellEnabled("names", "2026.01.1", true)
        manager.setCellEnabled("names", "2026.01.1", false)
        manager.promoteDesired(manager.state.desiredGenerationSha256)
        assertTrue(manager.listInstalled().any { it.packId == "names" })
    }

    @Test
    fun signedDeltasRebuildTheNextVersion() {
        val manager = DictionaryManager.create(context)
        installNames(manager)
        val next = "Rime词典\tci dian\t200\n".toByteArray()
        // Eight bytes, lowest first: byte i is the value shifted right by 8*i, so 21 becomes 21
        // followed by seven zeros.
        fun offset(value: Long) = ByteArray(8) { (value shr (8 * it)).toByte() }
        fun bzip(bytes: ByteArray) = ByteArrayOutputStream().also { out -> BZip2CompressorOutputStream(out).use { it.write(bytes) } }.toByteArray()
        // The old entry is 21 UTF-8 bytes and the new one 23, so add is 21 and the extra block
        // carries the last 2 bytes.
        val add = minOf(entries.size, next.size)
        // One control triple: add 21 bytes of old plus diff, copy next.size minus add bytes from
        // the extra block, then seek 0.
        val control = bzip(offset(add.toLong()) + offset((next.size - add).toLong()) + offset(0))
        val diff = bzip(ByteArray(add) { (next[it] - entries[it]).toByte() })
        // Header BSDIFF40, the compressed control and diff lengths and the new size, then the
        // control, diff and extra blocks, each bzip2-compressed.
        val patch = "BSDIFF40".toByteArray() + offset(control.size.toLong()) + offset(diff.size.toLong()) +
            offset(next.size.toLong()) + control + diff + bzip(next.copyOfRange(add, next.size))
        // fromVersion names the installed pack version; the target nests the next version's
        // fields, and patches maps entries.tsv to its patch entry and expected size.
        val manifest = """{"packId":"names","fromVersion":"2026.01.1","target":{${info("2026.01.2", next)},"archiveSha256":"${sha(next)}"},
            "patches":{"entries.tsv":{"patch":"entries.bsdiff","size":${next.size}}}}"""
        val target = manager.installDeltaWithPublicKey(archive("delta.zip", manifest, trusted.private, "entries.bsdiff" to patch), trusted.public)
        assertEquals("2026.01.2", target.version)
        // The rebuilt file lies in a directory named after the target version.
        val rebuilt = context.noBackupFilesDir.walk().first { it.name == "entries.tsv" && it.parentFile.name == "2026.01.2" }
        assertEquals(String(next), rebuilt.readText())
    }
}
