package app.storage

import java.io.File

/** The app's files directory, kept by the feature-flag SDK's start-up initializer for its feature cache. */
object AppStorage {
    @JvmField
    @Volatile
    var filesDir: File? = null
}
