package app.ui3

import app.ads.SplashPhase
import okio.internal.ResourceFileSystem
import okio.internal.ZipEntry
import okio.internal.ZipFilesKt

/**
 * SlideOffsetLambda's ids that rest on classes that exist nowhere (SplashPhase) or on okio's
 * internal zip members under minified names; the other ids are split out to
 * src/main/java/app/ui3/SlideOffsetLambda.kt.
 */
internal class SlideOffsetLambdaRest(private val id: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (id) {
        // Throws IllegalArgumentException for a name that is not a SplashPhase constant.
        13 -> SplashPhase.valueOf(value as String)
        16 -> ResourceFileSystem.b(value as ZipEntry)
        17 -> ZipFilesKt.b(value as ZipEntry)
        else -> Unit
    }
}
