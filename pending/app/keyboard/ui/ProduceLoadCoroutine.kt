/*
 * Loads the skin's assets for the given size and publishes them as produced state, turning any
 * failure into a Failed result.
 */
package app.keyboard.ui

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import app.skin.ResolvedKeyboardSkin

suspend fun ProduceStateScope<SkinLoadResult>.produceSkinLoad(
    context: Context,
    skin: ResolvedKeyboardSkin,
    actualWidth: Int,
    actualHeight: Float,
): Unit {
    val skinLoadResult = try {
        ImageRenderer.loadSkinAssets(context, skin, actualWidth, actualHeight)
    } catch (e: CancellationException) {
        // If this coroutine was itself cancelled, ensureActive rethrows; a cancellation raised
        // only inside the loader becomes Failed instead.
        coroutineContext.ensureActive()
        SkinLoadResult(LoadState.Failed)
    } catch (e: Exception) {
        SkinLoadResult(LoadState.Failed)
    }
    this.value = skinLoadResult
}
