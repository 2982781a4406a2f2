/*
 * Publishes a SurfaceHolder into Compose state only once the surface has the requested size, and
 * clears it when the surface is destroyed.
 */
package app.ui3

import android.util.Size
import android.view.SurfaceHolder
import androidx.compose.runtime.MutableState

class CameraSurfaceCallback(
    private val size: Size,
    private val surfaceState: MutableState<SurfaceHolder?>,
) : SurfaceHolder.Callback {
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // A surface of any other size, including an early default one, is not published.
        if (width == size.width && height == size.height) {
            surfaceState.value = surfaceHolder
        }
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        surfaceState.value = null
    }
}
