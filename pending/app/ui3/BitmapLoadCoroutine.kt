package app.ui3

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Loads the image at [uri] on the IO dispatcher and stores it in [state];
 * on failure calls [onFailure] and stores null.
 */
suspend fun loadBitmap(
    context: Context,
    uri: Uri,
    sampleSize: Int,
    onFailure: () -> Unit,
    state: MutableState<ImageBitmap?>
) {
    // Decoding runs on IO and the conversion runs on the caller's dispatcher. Cancellation is
    // rethrown, so it never counts as a failure.
    val result: ImageBitmap? = try {
        withContext(Dispatchers.IO) {
            UriContentLoader(context, uri, sampleSize)
        }.asImageBitmap()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Exception) {
        onFailure()
        null
    }
    // On failure null is stored, which replaces any earlier image.
    state.value = result
}
