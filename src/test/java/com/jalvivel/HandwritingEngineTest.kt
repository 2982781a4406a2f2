package com.jalvivel

import android.app.Application
import com.jalvivel.contracts.HandwritingRequest
import com.jalvivel.contracts.InkPoint
import com.jalvivel.contracts.InkStroke
import com.jalvivel.handwriting.HandwritingSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** Handwriting through HandwritingSdk, the bundled model pack and the zinnia-backed recognizer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HandwritingEngineTest {
    private fun line(x0: Float, y0: Float, x1: Float, y1: Float) =
        InkStroke((0..10).map { InkPoint(x0 + (x1 - x0) * it / 10, y0 + (y1 - y0) * it / 10) })

    @Test
    fun drawnCharactersAreOffered() {
        HandwritingSdk.create(RuntimeEnvironment.getApplication()).use { recognizer ->
            fun best(vararg strokes: InkStroke) = recognizer
                .recognize(HandwritingRequest(strokes.toList(), 300f, 300f, 5, "", 5000))
                .get(10, TimeUnit.SECONDS).first().text
            assertEquals("一", best(line(40f, 150f, 260f, 150f)))
            assertEquals("十", best(line(40f, 140f, 260f, 140f), line(150f, 30f, 150f, 280f)))
        }
    }
}
