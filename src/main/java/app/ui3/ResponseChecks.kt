package app.ui3

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException
import okhttp3.Response

/** Throws, closing the response, unless its status is 2xx. */
fun Response.checkResponse() {
    if (!isSuccessful) {
        close()
        throw IOException("HTTP $code")
    }
}

/**
 * Copies this stream into output, counting from alreadyCopied bytes. Past limit bytes it throws
 * IllegalArgumentException(message); once isActive turns false it stops with a
 * CancellationException. Returns the count.
 */
fun InputStream.copyWithLimit(output: OutputStream, alreadyCopied: Long, limit: Long, message: String, isActive: () -> Boolean): Long {
    var count = alreadyCopied
    val buffer = ByteArray(8192)
    while (true) {
        if (!isActive()) throw CancellationException()
        val read = read(buffer)
        if (read < 0) return count
        count += read
        require(count <= limit) { message }
        output.write(buffer, 0, read)
    }
}
