/*
 * Builds skin package zips in the cache directory and feeds them to SkinInstaller. The installer
 * writes through a PackageStore that wraps the SkinPackageStore this class reads back. oes zips a
 * skin.json document, a preview file and a manifest that records each file's size and SHA-256. Its
 * tamper flag writes different preview bytes after the hash has been taken. The install tests walk
 * the version rules: a first install, the same version again, a newer version and an older one.
 * The last test runs SkinDownloadJob against a JDK HttpServer bound to loopback.
 */
package app.skin

import android.app.Application
import app.skin.download.SkinDownloadJob
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SkinInstallerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = SkinPackageStore(context)
    private val installer = SkinInstaller(context, PackageStore(context, store))

    /**
     * Lowercase hex with two digits per byte, so the byte 0x0a becomes "0a" and a 32-byte digest
     * gives 64 characters.
     */
    private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * name is only the zip's file name. versionCode fills both versionCode and versionName, so 2
     * gives "2.0". color fills both the keyboard and voice surfaces.
     */
    private fun oes(name: String, versionCode: Int, color: String = "#223344", tamper: Boolean = false): File {
        val style = """{"backgroundColor":"#FFFFFF","backgroundOpacity":1,"textColor":"#000000","radiusDp":6,"borderColor":"#DDDDDD","borderWidthDp":0,"shadowColor":"#000000","shadowOpacity":0.2,"shadowElevationDp":1,"pressedOverlayColor":"#000000","pressedOverlayOpacity":0.1}"""
        val document = """{"surfaces":{"keyboard":{"color":"$color"},"voice":{"inheritKeyboard":true,"color":"$color"}},
            "typography":{"sizePercent":100,"weight":400,"italic":false,"letterSpacingSp":0},
            "keyStyles":{"base":$style,"function":$style,"accent":$style},
            "layout":{"keyboardHeightPercent":100,"keyInsetHorizontalDp":3,"keyInsetVerticalDp":4}}""".toByteArray()
        val files = mapOf("skin.json" to document, "assets/preview.webp" to byteArrayOf(1, 2, 3))
        // Digests are taken from the bytes in files. With tamper set, the manifest still lists the
        // 3-byte preview and its hash, while the zip holds a single byte 7.
        val digests = files.entries.joinToString(",") { (path, bytes) ->
            """{"path":"$path","mime":"application/octet-stream","size":${bytes.size},"sha256":"${sha(bytes)}"}"""
        }
        val manifest = """{"formatVersion":1,"skinApi":5,"id":"ocean","name":"Ocean","author":"tester","versionCode":$versionCode,"versionName":"$versionCode.0","minAppVersionCode":0,"entry":"skin.json","preview":"assets/preview.webp","files":[$digests]}"""
        val file = File(context.cacheDir, name)
        // The manifest entry is written after the listed files, and an existing file with the same
        // name is overwritten.
        ZipOutputStream(file.outputStream()).use { zip ->
            (files + ("manifest.json" to manifest.toByteArray())).forEach { (path, bytes) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(if (tamper && path == "assets/preview.webp") byteArrayOf(7) else bytes)
                zip.closeEntry()
            }
        }
        return file
    }

    @Test
    fun downloadedSkinPackageInstallsAndJoinsTheCatalog() = runBlocking {
        // DownloadedFile carries the source URL or null. The first install of "ocean" reports
        // updated as false, and the installed catalog shows its keyboard colour.
        val first = installer.installOnDispatcher(DownloadedFile(oes("a.oes", 2), "https://skins.test/ocean.oes")) as SkinInstalled
        assertEquals("Ocean", first.skin.name)
        assertEquals(false, first.updated)
        assertEquals("#223344", store.installedSkins.value.skins.first { it.id == "ocean" }.document!!.surfaces.keyboard.color)

        // The same package again changes nothing; a newer version replaces it; an older one is refused.
        assertTrue(installer.installOnDispatcher(DownloadedFile(oes("a.oes", 2), null)) is SkinNoOp)
        // Version 3 is above the installed 2, so it replaces the package with updated set to true,
        // and the store then serves the new colour.
        val updated = installer.installOnDispatcher(DownloadedFile(oes("b.oes", 3, color = "#445566"), null)) as SkinInstalled
        assertTrue(updated.updated)
        assertEquals("#445566", store.findSkin("ocean")!!.document!!.surfaces.keyboard.color)
        // Version 1 is below the installed 3 and is refused; the catalog still holds exactly one
        // package, at version 3.
        assertTrue(installer.installOnDispatcher(DownloadedFile(oes("c.oes", 1), null)) is SkinRejected)
        assertEquals(3, store.installedPackages.value.single().versionCode)
    }

    @Test
    fun packageWithAWrongFileIsRejected() = runBlocking {
        // Only the tampered preview fails its check. The expected reason is compared as the exact
        // string, and nothing ends up installed.
        val result = installer.installOnDispatcher(DownloadedFile(oes("bad.oes", 1, tamper = true), null))
        assertEquals("\u76ae\u80a4\u5305\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u66f4\u6362\u540e\u91cd\u8bd5", (result as SkinRejected).reason)
        assertTrue(store.installedPackages.value.isEmpty())
    }

    @Test
    fun aSkinPackageComesOverPlainHttpOnlyFromALocalHost() {
        val body = byteArrayOf(1, 2, 3)
        // Port 0 lets the system choose a free port, which is read back from server.address.port
        // for each URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ocean.oes") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Declares more bytes than it sends.
        server.createContext("/short.oes") { exchange ->
            exchange.sendResponseHeaders(200, 10)
            runCatching { exchange.responseBody.use { it.write(byteArrayOf(9)) } }
        }
        server.start()
        try {
            val target = File(context.cacheDir, "local.oes")
            // The progress callback ignores both of its arguments.
            SkinDownloadJob("http://127.0.0.1:${server.address.port}/ocean.oes", target) { _, _ -> }.download()
            assertArrayEquals(body, target.readBytes())
            // A download that fails midway leaves the file already at the target as it was.
            val short = runCatching { SkinDownloadJob("http://127.0.0.1:${server.address.port}/short.oes", target) { _, _ -> }.download() }
            assertTrue(short.isFailure)
            assertArrayEquals(body, target.readBytes())
            // Plain http from any other host is refused before a connection is opened.
            val refused = runCatching { SkinDownloadJob("http://skins.test/ocean.oes", File(context.cacheDir, "remote.oes")) { _, _ -> }.download() }
            assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges to finish.
            server.stop(0)
        }
    }
}
