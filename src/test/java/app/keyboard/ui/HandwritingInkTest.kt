package app.keyboard.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import com.valmetia.newime.app.KeyboardHarness
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The handwriting pad draws the stroke being written (the first commit's HandwritingDrawer). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HandwritingInkTest : KeyboardHarness() {
    @Test
    fun theStrokeBeingWrittenIsDrawnOnThePad() {
        show()
        val pad = described("手写区")!!.boundsInRoot
        val view = root().view
        val middle = pad.center
        fun inked(): Boolean {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return android.graphics.Color.red(bitmap.getPixel(middle.x.toInt(), middle.y.toInt())) < 128
        }
        assertFalse(inked())
        // The pen goes down and moves across the pad; it stays down, so nothing is recognised or committed meanwhile.
        var time = SystemClock.uptimeMillis()
        (0..10).forEach { i ->
            time += 16
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, pad.left + pad.width * (0.1f + 0.08f * i), middle.y, 0))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        assertTrue(inked())
    }

    @Test
    fun fullPadCoversTheKeyAreasWidth() {
        show()
        val half = described("手写区")!!.boundsInRoot
        // 半/全 sets the pad full: the writing area takes the delete key's column as well.
        tap("半/全")
        settle()
        val full = described("手写区")!!.boundsInRoot
        assertTrue(full.width > half.width * 1.1f)
    }
}
