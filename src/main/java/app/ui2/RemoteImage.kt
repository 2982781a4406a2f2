package app.ui2

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import app.ui3.RecomposeModifier0
import dagger.hilt.internal.GeneratedComponentManager

/**
 * A remote picture through the application's image cache (memory, disk, network); nothing is
 * drawn until it has loaded, or when it fails. maxWidth 0 decodes at up to 1080 px.
 */
@Composable
fun RemoteImage(model: String, modifier: Modifier, contentScale: ContentScale, maxWidth: Int = 0) {
    val context = LocalContext.current
    val cache = remember(context) {
        ((context.applicationContext as? GeneratedComponentManager<*>)?.generatedComponent() as? RecomposeModifier0)
            ?.imageCacheProvider?.get()
    }
    val bitmap by produceState<Bitmap?>(null, model, cache) {
        value = cache?.let { runCatching { it.loadImage(model, if (maxWidth > 0) maxWidth else 1080) {} }.getOrNull() }
    }
    bitmap?.let { Image(it.asImageBitmap(), null, modifier, contentScale = contentScale) }
}
