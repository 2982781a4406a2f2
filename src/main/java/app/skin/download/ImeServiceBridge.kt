package app.skin.download

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches skin packages for the home page: runs SkinDownloadJob off the main thread and reports
 * progress in percent (null while the size is unknown).
 */
class ImeServiceBridge {
    suspend fun download(url: String, target: File, onProgress: (Int?) -> Unit) {
        withContext(Dispatchers.IO) {
            SkinDownloadJob(url, target) { done, total ->
                onProgress(total?.takeIf { it > 0 }?.let { (done * 100 / it).coerceIn(0, 100).toInt() })
            }.download()
        }
    }
}
