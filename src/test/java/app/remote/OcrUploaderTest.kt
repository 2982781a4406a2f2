package app.remote

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import app.ui3.loadImageForOcr
import backend.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrUploaderTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /** A photo of printed text, as the camera would hand it over. */
    private fun photo(vararg lines: String): Uri {
        val bitmap = Bitmap.createBitmap(900, 120 + 80 * lines.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 48f }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 40f, 100f + 80f * i, paint) }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun aPictureOfPrintedTextComesBackAsItsLines() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val image = loadImageForOcr(context, photo("Reading aloud is easy", "Second line of text"), 0) {}
        val lines = OcrUploader().uploadOcrImage(image) { _, _ -> }
        assertEquals(listOf("Reading aloud is easy", "Second line of text"), lines)
        // The prepared image never outlives the upload.
        assertFalse(image.file.exists())
    }
}
