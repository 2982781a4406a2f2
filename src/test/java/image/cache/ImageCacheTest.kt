/*
 * Tests ImageCache against a loopback HttpServer that serves one 40 x 20 PNG with ETag "v1". The
 * server counts every request in requests, and counts in conditional each request that repeats
 * that ETag and gets a 304. Within a test, every cache built by disk() and cache() uses the same
 * images-test folder, so a new cache sees what an earlier one wrote. The path steers the server:
 * "private" adds Cache-Control: no-store, and "cut" declares the full length, sends half and
 * closes.
 */
package image.cache

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageCacheTest {
    private val requests = AtomicInteger()
    private val conditional = AtomicInteger()
    private lateinit var server: HttpServer
    private lateinit var dir: File

    private val png: ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    @Before
    fun start() {
        // Port 0 lets the system choose a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.incrementAndGet()
            if (exchange.requestHeaders.getFirst("If-None-Match") == "\"v1\"") {
                conditional.incrementAndGet()
                exchange.sendResponseHeaders(304, -1)
                exchange.close()
                return@createContext
            }
            exchange.responseHeaders.add("ETag", "\"v1\"")
            if (exchange.requestURI.path.contains("private")) exchange.responseHeaders.add("Cache-Control", "no-store")
            exchange.sendResponseHeaders(200, png.size.toLong())
            // A "cut" image loses its connection halfway through the body.
            if (exchange.requestURI.path.contains("cut")) exchange.responseBody.run { write(png, 0, png.size / 2); flush(); exchange.close() }
            else exchange.responseBody.use { it.write(png) }
        }
        server.start()
        dir = File(RuntimeEnvironment.getApplication().cacheDir, "images-test")
    }

    @After
    fun stop() = server.stop(0)

    private fun disk() = DiskCache(dir, 8L * 1024 * 1024)

    private fun cache() = ImageCache(disk(), lazy { OkHttpClient() })

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

    @Test
    fun imageIsFetchedOnceThenServedFromMemoryAndDisk() = runBlocking {
        val first = cache()
        var delivered = 0
        assertEquals(40, first.loadImage(url("a.png"), 100) { delivered++ }.width)
        first.loadImage(url("a.png"), 100) { delivered++ }
        // Two loads made one request, so the second load skipped the network, and its callback
        // still ran.
        assertEquals(1, requests.get())
        assertEquals(2, delivered)

        // A new cache reads the fresh disk copy.
        cache().loadImage(url("a.png"), 100) {}
        // The total stays 1, so the new cache used the first cache's disk copy without even a
        // conditional request.
        assertEquals(1, requests.get())
    }

    @Test
    fun staleDiskCopyIsConfirmedWithAConditionalRequest() = runBlocking {
        val twoHoursAgo = System.currentTimeMillis() - 2 * 3_600_000L
        // The entry is dated 2 * 3,600,000 = 7,200,000 ms back and carries ETag "v1", so the load
        // revalidates. The 304 has no body, so the width 40 comes from the stored bytes.
        disk().writeEntry(png, { publish -> publish() }, twoHoursAgo, "\"v1\"", null, url("b.png"))
        assertEquals(40, cache().loadImage(url("b.png"), 100) {}.width)
        assertEquals(1, conditional.get())
    }

    @Test
    fun responseThatForbidsStoringIsFetchedAgain() = runBlocking {
        cache().loadImage(url("private.png"), 100) {}
        cache().loadImage(url("private.png"), 100) {}
        // no-store kept the first response off the shared folder, so the second, new cache fetched
        // again.
        assertEquals(2, requests.get())
    }

    @Test
    fun bodyCutOffFailsTheLoadInsteadOfHanging() = runBlocking {
        // The 10 s timeout bounds a hang; if it fired, the failure would be a
        // TimeoutCancellationException rather than an IOException, and the assertion would fail.
        val failure = runCatching { withTimeout(10_000) { cache().loadImage(url("cut.png"), 100) {} } }.exceptionOrNull()
        assertTrue(failure.toString(), failure is IOException)
    }
}
