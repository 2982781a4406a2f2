/*
 * Downloads one skin resource, requiring the starting and final URLs to pass isSecureUrl,
 * streaming the body into a sibling .part file and renaming it onto the target only after the size
 * checks. A single download() call does the work on the calling thread and reports cumulative
 * bytes plus the declared length, or null, through onProgress after each chunk. Failures surface
 * as exceptions, and the finally block removes the partial file and disconnects.
 */
package app.skin.download

import app.ui3.CommonUtils.isSecureUrl
import java.io.File
import java.net.HttpURLConnection
import java.net.URI

internal class SkinDownloadJob(
    private val url: String,
    private val target: File,
    private val onProgress: (Long, Long?) -> Unit,
) {
    fun download() {
        val normalized = url.trim()
        val uri = URI(normalized.toString())
        // Fails with IllegalArgumentException before any connection opens.
        require(uri.isAbsolute && uri.userInfo == null && uri.isSecureUrl()) {
            "Skin resource must use HTTPS."
        }
        val connection = uri.toURL().openConnection() as? HttpURLConnection
            ?: error("Skin resource is not HTTP.")
        // The body is written beside the target and renamed over it only when complete, so a failed
        // download leaves the target as it was.
        val part = File(target.path + ".part")
        val total: Long?
        try {
            // Redirects are followed, so the final connection.url is checked again after
            // connecting. The read timeout applies to each blocking read.
            connection.instanceFollowRedirects = true
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.requestMethod = "GET"
            connection.connect()
            if (connection.responseCode !in 200..299) {
                throw IllegalArgumentException("HTTP ${connection.responseCode}")
            }
            val finalUri = connection.url.toURI()
            if (!finalUri.isSecureUrl()) {
                throw IllegalArgumentException("Unsafe skin resource redirect.")
            }
            // A missing, non-numeric or negative header leaves total null, so only the streaming
            // limit applies and no length check is made.
            total = connection.getHeaderField("Content-Length")
                ?.let(String::toLongOrNull)
                ?.takeIf { it >= 0 }
            // 50 MiB
            if (total != null && total > 52_428_800L) {
                throw IllegalArgumentException("Skin resource exceeds the 50 MiB limit.")
            }
            // The parent is created first because the .part file lives in it.
            target.parentFile?.mkdirs()
            var done = 0L
            connection.inputStream.buffered().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        done += read
                        // Checked before each write, so the limit holds even when the header is
                        // absent or understates the body; the chunk that crosses it is never
                        // written.
                        if (done > 52_428_800L) {
                            throw IllegalArgumentException("Skin resource exceeds the 50 MiB limit.")
                        }
                        output.write(buffer, 0, read)
                        onProgress.invoke(done, total)
                    }
                    output.fd.sync()
                    // A body that differs from the declared length fails. The bytes already
                    // written are dropped with the partial file.
                    if (total != null && done != total) {
                        throw IllegalArgumentException("Skin resource download is incomplete.")
                    }
                }
            }
            // After a successful rename the .part file no longer exists, so the delete in finally
            // only matters on failure.
            check(part.renameTo(target)) { "Skin resource could not be saved." }
        } finally {
            part.delete()
            connection.disconnect()
        }
    }
}
