/*
 * updateDictionary reads the catalog through fetchBytes, picks one release, skips it when an
 * identical pack is installed, downloads and verifies it in memory, then writes it to a cache file
 * for DictionaryManager to install on the IO dispatcher. Both downloads go through fetchBytes,
 * which derives a per-call client from the one shared client.
 */
package app.ui3

import app.skin.FileUtils
import com.jalvivel.basicinput.DictionaryManager
import com.jalvivel.basicinput.DictionaryPackType
import com.valmetia.newime.app.ValmetiaNewApplication
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the JalviVel dictionary catalog and installs the full pack it publishes: the archive must
 * have the catalog's size and SHA-256, and DictionaryManager then checks the pack's own signature.
 * Any failure throws, and DictionaryUpdateRetry tries again later.
 */
class DictionaryCatalogClient(
    private val application: ValmetiaNewApplication,
    private val catalogUrl: String,
) {
    private val client = OkHttpClient()

    /**
     * shouldContinue is asked after the installed check and again after verification, so a stop
     * request ends the update before the long download or before any file is written, without
     * throwing.
     */
    suspend fun updateDictionary(shouldContinue: () -> Boolean) {
        val data = fetchBytes(catalogUrl.toHttpUrl(), 15_000L) {}
        val catalog = json.decodeFromString(JalviVelDictionaryCatalog.serializer(), data.decodeToString())
        // An unpublished catalog ends the update quietly rather than throwing.
        if (catalog.publicationStatus != "PUBLISHED") return
        // Only the first full pack built for the catalog's own resource API version counts;
        // without one, nothing happens.
        val release = catalog.entries.firstOrNull {
            it.packType == "full" && it.resourceApiVersion == catalog.resourceApiVersion
        } ?: return
        val manager = DictionaryManager.create(application)
        // The same version with the same archive is already installed: nothing to do.
        if (manager.listInstalled().any {
                it.type == DictionaryPackType.FULL && it.packId == release.packId &&
                    it.version == release.packVersion && it.archiveSha256 == release.archiveSha256
            }) return
        if (!shouldContinue()) return
        val fileData = fetchBytes(release.archiveUrl.toHttpUrl(), 120_000L) {}
        // The size is compared as a Long: a catalog size of 1048576 with 1048575 bytes received
        // throws.
        if (fileData.size.toLong() != release.downloadSize) throw IOException("dictionary archive size does not match the catalog")
        val sha256 = FileUtils.sha256Hex(fileData)
        if (sha256 != release.archiveSha256.lowercase()) throw IOException("dictionary archive SHA-256 does not match the catalog")
        if (!shouldContinue()) return
        val file = File(application.cacheDir, "jalvivel-${release.packId}-${release.packVersion}.zip")
        try {
            withContext(Dispatchers.IO) {
                file.writeBytes(fileData)
                manager.install(file)
            }
        } finally {
            // The temporary archive is deleted whether install succeeds or throws, and the
            // exception still propagates.
            file.delete()
        }
    }

    suspend fun fetchBytes(url: HttpUrl, timeout: Long, onDone: () -> Unit): ByteArray {
        // callTimeout bounds the whole call, from connect through reading the body, in
        // milliseconds.
        val call = client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build()
            .newCall(Request.Builder().url(url).build())
        return withContext(Dispatchers.IO) {
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                response.body!!.bytes()
            }
        }.also { onDone() }
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
