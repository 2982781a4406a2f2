/*
 * Writes the image bytes to the URI on the IO dispatcher, then sets RESULT_OK and finishes the
 * activity. Other failures show a retry message instead.
 */
package app.ui3

import android.app.Activity
import android.net.Uri
import com.valmetia.newime.app.PhotoReadCameraActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程保存照片，成功后设置结果并关闭界面，失败时提示重试。
 */
internal class PhotoSaveTask(
    private val activity: PhotoReadCameraActivity,
    private val uri: Uri,
    private val imageBytes: ByteArray
) {
    suspend fun save() {
        try {
            withContext(Dispatchers.IO) {
                // Mode wt truncates existing content, and a null stream fails checkNotNull like a
                // write error.
                checkNotNull(activity.contentResolver.openOutputStream(uri, "wt")).use { it.write(imageBytes) }
            }
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            activity.showMessageAndFinish("照片保存失败，请重试")
        }
    }
}
