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
import java.io.File
import java.security.KeyPairGenerator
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
        BasicInputSdk.open(context).close()
        val schema = context.noBackupFilesDir.walk().first { it.name == "jalvivel_ice.schema.yaml" && it.path.contains("main/base") }
        val original = schema.readText()
        schema.writeText(original.replace("luna_pinyin", "missing"))
        BasicInputSdk.open(context).use { engine ->
            assertEquals(original, schema.readText())
            engine.openSession(InputSessionOptions.standard(InputMode.PINYIN_26_KEY)).use {
                assertTrue(it.append("nihao").candidates.any { c -> c.text == "你好" })
            }
        }
    }

    @Test
    fun signedCellPacksInstallAndJoinTheDictionary() {
        val generator = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }
        val trusted = generator.generateKeyPair()
        val foreign = generator.generateKeyPair()
        val entries = "Rime词库\tci ku\t100\n".toByteArray()
        val sha = java.security.MessageDigest.getInstance("SHA-256").digest(entries).joinToString("") { "%02x".format(it) }
        val manifest = """{"type":"CELL","packId":"names","version":"2026.01.1","name":"人名","category":"cell","description":"人名词库",
            "resourceApiVersion":1,"userDataCompatibilityVersion":1,"files":{"entries.tsv":"$sha"}}""".toByteArray()
        fun pack(name: String, key: java.security.PrivateKey) = File(context.cacheDir, name).apply {
            val signature = Signature.getInstance("SHA256withRSA").run { initSign(key); update(manifest); sign() }
            ZipOutputStream(outputStream()).use { zip ->
                for ((entry, bytes) in listOf("manifest.json" to manifest, "entries.tsv" to entries,
                        "signature" to Base64.getEncoder().encode(signature))) {
                    zip.putNextEntry(ZipEntry(entry)); zip.write(bytes); zip.closeEntry()
                }
            }
        }
        val manager = DictionaryManager.create(context)
        assertThrows(DictionaryException::class.java) { manager.installWithPublicKey(pack("foreign.zip", foreign.private), trusted.public) }
        val info = manager.installWithPublicKey(pack("names.zip", trusted.private), trusted.public)
        assertEquals(DictionaryPackType.CELL, info.type)
        assertTrue(info in manager.listInstalled())
        manager.setCellEnabled("names", "2026.01.1", true)
        BasicInputSdk.open(context).use { engine ->
            engine.openSession(InputSessionOptions.standard(InputMode.PINYIN_26_KEY)).use {
                assertTrue(it.append("ciku").candidates.any { c -> c.text == "Rime词库" })
            }
        }
        assertEquals(manager.state.desiredGenerationSha256, manager.state.activeGenerationSha256)
    }
}
