/*
 * Unit-tests the update checks without a backend. ApkVerifier.verifyApk is called three times on a
 * 20,000-byte file that is not an APK, with different expected values, and each returned message
 * is asserted. UpdateChecker.resolveUpdate is fed inline JSON configs that differ only in version
 * code or URL scheme, and a config without a version code is expected to yield nothing.
 */
package com.valmetia.newime.app.update

import android.app.Application
import app.skin.download.ImeServiceBridge
import app.update.Available
import app.update.NoUpdate
import app.update.UpdateConfigParser
import app.update.UpdateEnvironment
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateDownloadTest {
    @Test
    fun aPackageIsRefusedForAWrongHashThenAsNoApkAndForInvalidVerifyInfo() {
        // Deterministic content: it % 251 gives 0..250 repeating, and toByte wraps 128..250 to
        // negative bytes, e.g. index 251 is 0 again.
        val body = ByteArray(20_000) { (it % 251).toByte() }
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "client-2.apk").apply { writeBytes(body) }
        assertEquals("\u66f4\u65b0\u5305 SHA256 \u6821\u9a8c\u5931\u8d25", ApkVerifier.verifyApk(context, file, 2, "0".repeat(64), "a".repeat(64)))
        // Lowercase hex SHA-256 of the same bytes, two characters per byte via %02x, so 64
        // characters.
        val rightHash = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
        // The right hash gets past the hash check; the bytes are no APK, so the next check refuses it.
        assertEquals("\u4e0b\u8f7d\u6587\u4ef6\u4e0d\u662f\u6709\u6548 APK", ApkVerifier.verifyApk(context, file, 2, rightHash, "a".repeat(64)))
        // A three-character expected hash, with rightHash passed as the signature hash, is
        // expected to yield the invalid-verify-info message rather than a hash mismatch.
        assertEquals("\u66f4\u65b0\u5305\u6821\u9a8c\u4fe1\u606f\u65e0\u6548", ApkVerifier.verifyApk(context, file, 2, "abc", rightHash))
    }

    @Test
    fun onlyANewerHttpsVersionIsOffered() {
        val checker = UpdateChecker(RuntimeEnvironment.getApplication())
        // Only latestVersionCode and apkUrl vary; the name, level and hashes stay fixed.
        fun config(code: Long, url: String) = UpdateConfigParser.parse(
            """{"latestVersionCode":$code,"latestVersionName":"2.0","updateLevel":1,"official":{"apkUrl":"$url","sha256":"${"0".repeat(64)}","signatureSha256":"${"a".repeat(64)}"}}""",
        )
        // The installed version code is 1, so code 2 is newer and code 1 is not.
        val installed = UpdateEnvironment(1, "com.ggdfwl.imezmsrf", null)
        val offer = checker.resolveUpdate(config(2, "https://updates.example/client.apk"), installed, ImeServiceBridge())
        // An equal version code gives NoUpdate.
        assertEquals(NoUpdate, checker.resolveUpdate(config(1, "https://updates.example/client.apk"), installed, ImeServiceBridge()))
        // A newer version served over plain http also gives NoUpdate.
        assertEquals(NoUpdate, checker.resolveUpdate(config(2, "http://updates.example/client.apk"), installed, ImeServiceBridge()))
        assertEquals(2L, (offer as Available).update.targetVersionCode)
    }

    @Test
    fun updateConfigWithoutVersionIsRejected() {
        // runCatching turns a thrown exception into a failure, whose getOrNull is null; a null
        // return from parse passes as well.
        val parsed = runCatching { UpdateConfigParser.parse("""{"latestVersionName":"2.0","updateLevel":1}""") }
        assertNull(parsed.getOrNull())
    }
}
