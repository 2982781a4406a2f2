/*
 * Keeps byte bodies as files in one directory, each named by the SHA-256 hex of its key with a
 * ".cache" suffix. Each file holds a marker, save time, etag, lastModified, body size, the body's
 * SHA-256 and then the body. Reads, writes and deletes run on ioDispatcher under one Mutex, so
 * within this instance they never interleave. A write goes to a ".part" temp file, the caller's
 * onWritten callback renames it into place, and trim then evicts the least recently modified
 * files. A read checks every header field, the entry's age and the checksum, and deletes the file
 * on any failure.
 */
package image.cache

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * maxSize limits both a single file and the combined size of all ".cache" files.
 */
internal class DiskCache(
    private val directory: File,
    private val maxSize: Long,
    private val clock: () -> Long = System::currentTimeMillis,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val mutex = Mutex()
    /**
     * Guarded by the mutex, so leftover temp files are swept only on the first read or write.
     */
    private var cleaned = false

    suspend fun readEntry(
        entryKey: String,
        maxAgeMillis: Long
    ): CachedResource? = withContext(ioDispatcher) {
        mutex.withLock {
            deleteTempFiles()

            val file = fileFor(entryKey)
            if (!file.isFile) return@withLock null

            try {
                val input = DataInputStream(file.inputStream().buffered())
                // Each failed require throws, and the catch below deletes the file.
                val result = input.use { stream ->
                    require(file.length() <= maxSize)
                    // File format marker
                    require(stream.readInt() == 1229800705)
                    val savedAtMillis = stream.readLong()
                    val age = clock() - savedAtMillis
                    // Example: saved at 1000, clock 5000, maxAgeMillis 4000 gives age 4000, which
                    // is not below 4000, so the entry is dropped. A save time in the future is
                    // dropped too.
                    require(age >= 0L && age < maxAgeMillis)
                    // writeEntry stores a null as an empty string, so empty reads back as null.
                    val etag = stream.readUTF().ifEmpty { null }
                    val lastModified = stream.readUTF().ifEmpty { null }
                    val size = stream.readInt()
                    // Checks the stored size before allocating, so a damaged header cannot request
                    // an oversized array.
                    require(size >= 0 && size <= maxSize && size <= file.length())
                    // SHA-256 checksum of the body
                    val expectedChecksum = ByteArray(32)
                    stream.readFully(expectedChecksum)

                    val bytes = ByteArray(size)
                    stream.readFully(bytes)
                    // Bytes after the body make the file invalid.
                    require(stream.read().let { it == -1 })
                    val actualChecksum = MessageDigest.getInstance("SHA-256").digest(bytes)
                    require(expectedChecksum.contentEquals(actualChecksum))

                    CachedResource(bytes, savedAtMillis, etag, lastModified)
                }
                // Marks the entry as recently used for trimming
                file.setLastModified(clock())
                result
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                file.delete()
                null
            }
        }
    }

    suspend fun deleteEntry(key: String) {
        withContext<Unit>(ioDispatcher) {
            mutex.withLock {
                fileFor(key).delete()
            }
        }
    }

    /**
     * Returns silently on an oversized body, a directory that cannot be created, or an I/O error.
     * onWritten runs while the mutex is held, so calling this cache from it would suspend forever.
     */
    suspend fun writeEntry(
        body: ByteArray,
        onWritten: (() -> Unit) -> Unit,
        savedAtMillis: Long,
        etag: String? = null,
        lastModified: String? = null,
        key: String
    ) {
        withContext(ioDispatcher) {
            mutex.withLock {
                deleteTempFiles()

                // Leaves room for the header
                if (body.size.toLong() + 1024 > maxSize) {
                    // Example: with maxSize 10000, a body of 8977 bytes returns here, while 8976
                    // bytes proceeds.
                    return@withLock
                }

                val temp = File(directory, "${UUID.randomUUID()}.part")
                try {
                    if (!directory.isDirectory && !directory.mkdirs()) return@withLock
                    val output = DataOutputStream(temp.outputStream().buffered())
                    output.use { stream ->
                        stream.writeInt(1229800705)
                        stream.writeLong(savedAtMillis)
                        // At most 4096 chars of up to 3 bytes each stays under writeUTF's
                        // 65535-byte limit.
                        stream.writeUTF((etag ?: "").take(4096))
                        stream.writeUTF((lastModified ?: "").take(4096))
                        stream.writeInt(body.size)
                        val checksum = MessageDigest.getInstance("SHA-256").digest(body)
                        stream.write(checksum)
                        stream.write(body)
                    }
                    // Long etag or lastModified values can push the header past 1024 bytes, so the
                    // real length is checked again.
                    if (temp.length() <= maxSize) {
                        // A cancelled write stops here, before it can be published.
                        coroutineContext.ensureActive()
                        // The entry appears only if the callback runs this rename.
                        onWritten { temp.renameTo(fileFor(key)) }
                        trim()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                } finally {
                    // Removes the temp file whenever it was not renamed.
                    temp.delete()
                }
            }
        }
    }

    private fun deleteTempFiles() {
        if (cleaned) return
        directory.listFiles()
            .orEmpty()
            .filter { it.name.substringAfterLast('.', "") == "part" }
            .forEach { it.delete() }
        cleaned = true
    }

    private fun fileFor(key: String): File {
        val checksum = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(directory, "$checksum.cache")
    }

    // Deletes the least recently used entries until the cache fits into maxSize
    private fun trim() {
        val cacheFiles = directory.listFiles().orEmpty()
            .filter { it.name.substringAfterLast('.', "") == "cache" }
        var total = cacheFiles.sumOf { it.length() }
        cacheFiles
            .sortedBy { it.lastModified() }
            .forEach { file ->
                if (total <= maxSize) return
                val size = file.length()
                // Reads the size before deleting. A failed delete leaves the total unchanged and
                // moves on to the next file. Example: maxSize 100 with files of 60 (oldest), 50
                // and 40 removes only the first.
                if (file.delete()) total -= size
            }
    }
}
