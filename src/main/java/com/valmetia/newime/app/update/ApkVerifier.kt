/*
 * Checks a downloaded APK against an expected version code, file SHA-256 and signing-certificate
 * SHA-256. It returns null when every check passes, or a failure message at the first check that
 * fails. File hash and package metadata are checked first. The signer check then needs both that
 * the installed app holds the expected certificate and that the archive has exactly that one
 * signer. Different platform APIs are used before Android P and from Android P on.
 */
package com.valmetia.newime.app.update

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.security.MessageDigest
import java.util.Locale

internal object ApkVerifier {
    /**
     * Exactly 64 hex digits in either case, the length of a hex-encoded SHA-256 digest.
     */
    private val SHA256_PATTERN = Regex("^[0-9a-fA-F]{64}$")

    fun isSha256(value: String): Boolean =
        SHA256_PATTERN.matches(value)

    /**
     * Lowercase hex of the certificate digest, two digits per byte, so a byte of -1 becomes "ff".
     */
    fun Signature.signatureSha256Hex(): String =
        MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }

    fun verifyApk(
        context: Context,
        file: File,
        versionCode: Long,
        sha256: String,
        signatureSha256: String
    ): String? {
        // Malformed expected hashes are refused before the file is read.
        if (!isSha256(sha256) || !isSha256(signatureSha256)) return "\u66f4\u65b0\u5305\u6821\u9a8c\u4fe1\u606f\u65e0\u6548"

        val digest = MessageDigest.getInstance("SHA-256")
        // Streams the file in 8 KB chunks so the whole APK is never held in memory; read returns
        // -1 at end of stream.
        file.inputStream().buffered().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        if (!digest.digest().joinToString("") { "%02x".format(it) }.equals(sha256, ignoreCase = true)) {
            return "\u66f4\u65b0\u5305 SHA256 \u6821\u9a8c\u5931\u8d25"
        }

        val packageManager = context.packageManager
        @Suppress("DEPRECATION")
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
        } else {
            PackageManager.GET_SIGNATURES
        }
        // Null means the platform could not parse the file as a package archive.
        val packageInfo = packageManager.getPackageArchiveInfo(file.absolutePath, flags)
            ?: return "\u4e0b\u8f7d\u6587\u4ef6\u4e0d\u662f\u6709\u6548 APK"
        if (packageInfo.packageName != context.packageName) return "\u66f4\u65b0\u5305\u540d\u4e0d\u5339\u914d"
        if (PackageInfoCompat.getLongVersionCode(packageInfo) != versionCode) return "\u66f4\u65b0\u5305\u7248\u672c\u4e0d\u5339\u914d"

        // The installed app itself must be signed with the expected certificate.
        val currentRequired = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signatureBytes = if (isSha256(signatureSha256)) {
                // Parses the hex pair at each index into one byte, e.g. "a3" at index 0 gives 163,
                // stored as the byte -93.
                ByteArray(32) { index ->
                    signatureSha256
                        .substring(index * 2, index * 2 + 2)
                        .toInt(16)
                        .toByte()
                }
            } else {
                null
            }
            signatureBytes != null && packageManager.hasSigningCertificate(
                context.packageName,
                signatureBytes,
                PackageManager.CERT_INPUT_SHA256
            )
        } else {
            @Suppress("DEPRECATION")
            val currentSignatures = runCatching {
                packageManager.getPackageInfo(context.packageName, flags)
            }.getOrNull()?.signatures.orEmpty()
            // Before P the installed app must report exactly one signature, and its digest must
            // match ignoring case.
            currentSignatures.size == 1 &&
                currentSignatures.single().signatureSha256Hex()
                    .equals(signatureSha256, ignoreCase = true)
        }

        @Suppress("DEPRECATION")
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.signingInfo?.apkContentsSigners ?: packageInfo.signatures
        } else {
            packageInfo.signatures
        }.orEmpty()
        @Suppress("DEPRECATION")
        val hasMultipleSigners = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.signingInfo?.hasMultipleSigners() ?: (packageInfo.signatures.orEmpty().size > 1)
        } else {
            packageInfo.signatures.orEmpty().size > 1
        }
        // The downloaded APK must be signed by exactly the expected certificate.
        val targetSignatureSha256 = signatureSha256.lowercase(Locale.ROOT)
        // Set equality means every signer digest, after duplicates collapse, is the target; an
        // empty signer list yields an empty set and fails.
        val signerMatches = isSha256(targetSignatureSha256) &&
            currentRequired &&
            !hasMultipleSigners &&
            signatures.mapTo(LinkedHashSet()) {
                it.signatureSha256Hex().lowercase(Locale.ROOT)
            } == setOf(targetSignatureSha256)

        return if (signerMatches) null else "\u66f4\u65b0\u5305\u7b7e\u540d\u6821\u9a8c\u5931\u8d25"
    }
}
