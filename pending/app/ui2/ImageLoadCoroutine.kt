/*
 * Loads an image for a URL into a Compose state, returning early without touching the state when
 * settings are disabled or the URL is invalid. A successful load publishes the bitmap only if the
 * cache policy accepts the settings mode read after loading. A failure keeps an earlier success
 * and otherwise sets ImageLoadFailed. A cancellation is rethrown before any state is written.
 */
package app.ui2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.asImageBitmap
import app.ui3.UrlUtils
import image.cache.ImageCache
import image.cache.SettingsSnapshot
import java.util.concurrent.CancellationException

suspend fun runImageLoad(
    data: String,
    imageRepository: ImageCache,
    maxWidth: Int,
    settings: State<SettingsSnapshot>,
    currentImageState: MutableState<ImageState>,
) {
    val settingsSnapshot = settings.value
    if (!settingsSnapshot.isEnabled()) {
        return

    } else if (!UrlUtils.isValidUrl(data)) {
        return

    }
    val request = ImageRequest(imageRepository, settings, currentImageState, null)
    var newState: ImageState
    try {
        val value = imageRepository.loadImage(data, maxWidth, request)
        // Reads settings.value again, so a mode change made while loading is honoured.
        newState = if (imageRepository.policy.accepts(settings.value.mode)) {
            ImageLoadSuccess(value.asImageBitmap())
        } else {
            currentImageState.value
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val currentState = currentImageState.value
        newState = if (currentState is ImageLoadSuccess) {
            currentState
        } else {
            ImageLoadFailed
        }
    }
    currentImageState.value = newState
}
