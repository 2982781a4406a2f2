package com.valmetia.newime.app.update

import android.app.Application
import app.skin.download.ImeServiceBridge
import app.update.Available
import app.update.NoUpdate
import app.update.UpdateActionEvent
import app.update.UpdateConfigParser
import app.update.UpdateEnvironment
import app.update.UpdateStatus
import com.king.app.updater.AppUpdater
import com.king.app.updater.listener.SimpleDownloadListener
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateDownloadTest {
    @Test
    fun downloadedPackageWithWrongHashIsRefused() {
        val body = ByteArray(20_000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/client.apk") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val config = UpdateConfigParser.parse(
                """{"latestVersionCode":2,"latestVersionName":"2.0","updateLevel":1,"official":{"apkUrl":"http://127.0.0.1:${server.address.port}/client.apk","sha256":"${"0".repeat(64)}","signatureSha256":"${"a".repeat(64)}"}}""",
            )
            val context = RuntimeEnvironment.getApplication()
            var downloaded: File? = null
            var lastProgress = 0L
            AppUpdater.Builder(context)
                .setUrl(config.official.apkUrl)
                .setFilename("client-2.apk")
                .setDownloadListener(object : SimpleDownloadListener() {
                    override fun onProgress(progress: Long, max: Long) { lastProgress = progress }
                    override fun onSuccess(file: File) { downloaded = file }
                })
                .build()
                .start()
            val deadline = System.currentTimeMillis() + 10_000
            while (downloaded == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            val file = downloaded!!
            assertEquals(body.size.toLong(), lastProgress)
            assertEquals(body.toList(), file.readBytes().toList())
            assertEquals(
                "\u66f4\u65b0\u5305 SHA256 \u6821\u9a8c\u5931\u8d25",
                ApkVerifier.verifyApk(context, file, config.latestVersionCode, config.official.sha256, config.official.signatureSha256),
            )
            val rightHash = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
            // The right hash gets past the hash check; the bytes are no APK, so the next check refuses it.
            assertEquals(
                "\u4e0b\u8f7d\u6587\u4ef6\u4e0d\u662f\u6709\u6548 APK",
                ApkVerifier.verifyApk(context, file, 2, rightHash, config.official.signatureSha256),
            )
            assertEquals("\u66f4\u65b0\u5305\u6821\u9a8c\u4fe1\u606f\u65e0\u6548", ApkVerifier.verifyApk(context, file, 2, "abc", rightHash))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun newerVersionIsOfferedThenADownloadWithAWrongHashIsRefused() {
        val checker = UpdateChecker(RuntimeEnvironment.getApplication())
        fun config(code: Long, url: String) = UpdateConfigParser.parse(
            """{"latestVersionCode":$code,"latestVersionName":"2.0","updateLevel":1,"official":{"apkUrl":"$url","sha256":"${"0".repeat(64)}","signatureSha256":"${"a".repeat(64)}"}}""",
        )
        val installed = UpdateEnvironment(1, "com.ggdfwl.imezmsrf", null)
        val offer = checker.resolveUpdate(config(2, "https://updates.example/client.apk"), installed, ImeServiceBridge())
        assertEquals(NoUpdate, checker.resolveUpdate(config(1, "https://updates.example/client.apk"), installed, ImeServiceBridge()))
        assertEquals(NoUpdate, checker.resolveUpdate(config(2, "http://updates.example/client.apk"), installed, ImeServiceBridge()))
        val info = (offer as Available).update
        assertEquals(2L, info.targetVersionCode)

        val body = ByteArray(5_000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/client.apk") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val events = mutableListOf<UpdateActionEvent>()
        try {
            AppUpdater.Builder(RuntimeEnvironment.getApplication())
                .setUrl("http://localhost:${server.address.port}/client.apk")
                .setFilename("client-2.apk")
                .setDownloadListener(OfficialUpdateStartListener(checker, { events += it }, info))
                .build()
                .start()
            val deadline = System.currentTimeMillis() + 10_000
            while (events.none { it.stage == UpdateStatus.FAILED } && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
        } finally {
            server.stop(0)
        }
        assertEquals(100, events.first { it.stage == UpdateStatus.DOWNLOADING && it.progressPercent == 100 }.progressPercent)
        assertEquals(UpdateStatus.DOWNLOADED, events[events.size - 2].stage)
        assertEquals("\u66f4\u65b0\u5305 SHA256 \u6821\u9a8c\u5931\u8d25", events.last().message)
        // Neither the download nor the staged copy is left behind.
        assertEquals(false, app.io.closeable.updateApkFile(RuntimeEnvironment.getApplication().cacheDir, 2)!!.exists())
    }

    @Test
    fun theDialogOffersTheConfiguredVersionAndReportsAFailedDownload() {
        val config = UpdateConfigParser.parse(
            """{"latestVersionCode":${Int.MAX_VALUE},"latestVersionName":"9.0","updateLevel":1,"official":{"apkUrl":"https://localhost:1/client.apk","sha256":"${"0".repeat(64)}","signatureSha256":"${"a".repeat(64)}"}}""",
        )
        val repository = update.AppUpdateRepository(RuntimeEnvironment.getApplication()) { config }
        val model = com.valmetia.newime.app.UpdateViewModel(repository::check, repository::startUpdate)
        model.requestAutomaticCheck()
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(3))
        assertEquals("9.0", model.uiState.value.update!!.targetVersionName)
        model.startUpdate()
        val deadline = System.currentTimeMillis() + 10_000
        while (model.uiState.value.actionStage != UpdateStatus.FAILED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("\u66f4\u65b0\u5305\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", model.uiState.value.actionMessage)
    }

    @Test
    fun verifiedPackageGoesToTheSystemInstaller() {
        val context = RuntimeEnvironment.getApplication()
        val apk = File(context.cacheDir, "updates/client-2.apk").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        com.king.app.updater.util.AppUtils.installApk(context, apk, "${context.packageName}.AppUpdaterFileProvider")
        val intent = org.robolectric.Shadows.shadowOf(context).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content", intent.data!!.scheme)
    }

    @Test
    fun updateConfigWithoutVersionIsRejected() {
        val parsed = runCatching { UpdateConfigParser.parse("""{"latestVersionName":"2.0","updateLevel":1}""") }
        assertNull(parsed.getOrNull())
    }
}
