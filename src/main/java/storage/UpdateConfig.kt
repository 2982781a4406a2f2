package storage

import android.content.Context

/** Reads the config files bundled in the app's assets (ad_config.json ...) for AppConfigRepository. */
class UpdateConfig(private val context: Context) {
    /** The file's text, or null when it is not bundled or can't be read. */
    fun read(fileName: String): String? =
        runCatching { context.assets.open(fileName).use { it.reader().readText() } }.getOrNull()
}
