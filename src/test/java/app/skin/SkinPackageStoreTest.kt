/*
 * Writes an installed skin directory directly under noBackupFilesDir/keyboard-skins and checks
 * what SkinPackageStore.refresh reads back from it. install lays down skin.json, a preview, a
 * background asset and a manifest with each file's size and SHA-256. It also writes
 * .package-sha256 and .source files next to them. The tamper flag rewrites the background after
 * hashing. The tests check four things: the package summary, the resolved document and asset path,
 * the built-in default alongside the installed skin, and that a package failing its hash is
 * dropped while other packages are still read.
 */
package app.skin

import android.app.Application
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SkinPackageStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val skinsDir = File(context.noBackupFilesDir, "keyboard-skins")

    private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * id serves as the directory name, the manifest id, the display name and part of the source
     * URL, so "night" gives "Night night" and ".../night.oes".
     */
    private fun install(id: String, tamper: Boolean = false) {
        val dir = File(skinsDir, id).apply { mkdirs() }
        val style = """{"backgroundColor":"#FFFFFF","backgroundOpacity":1,"textColor":"#000000","radiusDp":6,"borderColor":"#DDDDDD","borderWidthDp":0,"shadowColor":"#000000","shadowOpacity":0.2,"shadowElevationDp":1,"pressedOverlayColor":"#000000","pressedOverlayOpacity":0.1}"""
        val document = """{"surfaces":{"keyboard":{"color":"#223344","background":{"asset":"assets/bg.png"}},"voice":{"inheritKeyboard":true,"color":"#223344"}},
            "typography":{"sizePercent":100,"weight":400,"italic":false,"letterSpacingSp":0},
            "keyStyles":{"base":$style,"function":$style,"accent":$style},
            "layout":{"keyboardHeightPercent":100,"keyInsetHorizontalDp":3,"keyInsetVerticalDp":4}}""".toByteArray()
        val files = mapOf("skin.json" to document, "assets/preview.webp" to byteArrayOf(1, 2, 3), "assets/bg.png" to byteArrayOf(4, 5))
        // Parent directories are created for each file so that nested paths such as assets/bg.png
        // can be written.
        files.forEach { (path, bytes) -> File(dir, path).apply { parentFile!!.mkdirs() }.writeBytes(bytes) }
        val digests = files.entries.joinToString(",") { (path, bytes) ->
            """{"path":"$path","mime":"application/octet-stream","size":${bytes.size},"sha256":"${sha(bytes)}"}"""
        }
        File(dir, "manifest.json").writeText(
            """{"formatVersion":1,"skinApi":5,"id":"$id","name":"Night $id","author":"tester","versionCode":3,"versionName":"1.2","minAppVersionCode":1,"entry":"skin.json","preview":"assets/preview.webp","files":[$digests]}""",
        )
        File(dir, ".package-sha256").writeText("c".repeat(64))
        // This is the value that later appears as the summary's source.
        File(dir, ".source").writeText("https://skins.test/$id.oes")
        // The rewrite happens after the digests were taken. The manifest records size 2 with the
        // hash of bytes 4 and 5, while the file now holds 9 and 9, so only the hash differs.
        if (tamper) File(dir, "assets/bg.png").writeBytes(byteArrayOf(9, 9))
    }

    @Test
    fun installedSkinPackageIsReadIntoTheCatalog() = runBlocking {
        install("night")
        // The store is created after the files exist, and refresh must run before its flows hold
        // the installed package.
        val store = SkinPackageStore(context)
        store.refresh()
        val summary = store.installedPackages.value.single()
        assertEquals("Night night", summary.name)
        assertEquals("https://skins.test/night.oes", summary.source)
        val skin = store.installedSkins.value.skins.first { it.id == "night" }
        assertEquals("#223344", skin.document!!.surfaces.keyboard.color)
        // Canonical paths are compared so that relative or differently written forms of the same
        // file still match. The path comes from the keyboard background asset named in skin.json.
        assertEquals(File(skinsDir, "night/assets/bg.png").canonicalPath, skin.assets.keyboardBackground!!.canonicalPath)
        // The built-in "light-default" skin stays in the catalog next to installed packages.
        assertTrue(store.installedSkins.value.skins.any { it.id == "light-default" && it.builtIn })
        assertEquals("night", store.findSkin("night")!!.id)
    }

    @Test
    fun packageWhoseFileDoesNotMatchItsHashIsLeftOut() = runBlocking {
        install("broken", tamper = true)
        install("other")
        val store = SkinPackageStore(context)
        store.refresh()
        // The broken package is skipped, yet "other" is still read, so one bad package does not
        // stop the rest of the refresh.
        assertEquals(listOf("other"), store.installedPackages.value.map { it.id })
        assertNull(store.findSkin("broken"))
    }
}
