/*
 * Forwards one four-argument call to one of several methods, choosing the target by the integer
 * kind fixed at construction. Every call casts the receiver and each argument to the types the
 * chosen method expects, so a mismatch throws ClassCastException. Kinds 0 to 2 run their call only
 * for its effect and yield Unit. Every other kind forwards to the upload reference and returns its
 * result.
 */
package feature.mine.ui

import com.valmetia.newime.app.remote.AuthLoginDto
import app.remote.OcrImageUploader
import app.remote.OcrUploadUrlResponseDto
import app.remote.PreparedOcrImage
import com.valmetia.newime.app.remote.RemoteResult
import app.settings.backup.ClipboardLayout
import com.valmetia.newime.feature.mine.MinePageViewModel
import com.valmetia.newime.feature.settings.SettingsViewModel

/**
 * 按 [kind] 将四参数调用转发到 [receiver] 上对应的方法。
 */
internal class ViewModelFunctionAdapter(
    private val receiver: Any,
    private val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        // Kind never changes per instance, so any value other than 0, 1 or 2, such as 5, always
        // takes the upload branch.
        when (kind) {
            0 -> {
                (receiver as MinePageViewModel).commitSession(
                    p1 as String,
                    p2 as String,
                    p3 as Long,
                    p4 as suspend (RemoteResult<AuthLoginDto>) -> Unit,
                )
            }
            1 -> {
                (receiver as MinePageViewModel).commitSession(
                    p1 as String,
                    p2 as String,
                    p3 as Long,
                    p4 as suspend (RemoteResult<AuthLoginDto>) -> Unit,
                )
            }
            2 -> {
                (receiver as SettingsViewModel).repository.update(
                    p1 as Boolean,
                    p2 as Int,
                    p3 as Boolean,
                    p4 as ClipboardLayout,
                )
            }
            else -> {
                // 挂起函数引用：第四个参数为续体
                val upload: suspend (PreparedOcrImage, OcrUploadUrlResponseDto, suspend (OcrImageUploader.UploadProgress) -> Unit) -> Any? =
                    (receiver as OcrImageUploader)::uploadImage
                // Casting the suspend reference to a plain four-argument function lets p4 be
                // passed straight through; the result is returned unchanged.
                return (upload as (Any?, Any?, Any?, Any?) -> Any?)(
                    p1 as PreparedOcrImage,
                    p2 as OcrUploadUrlResponseDto,
                    p3 as suspend (OcrImageUploader.UploadProgress) -> Unit,
                    p4,
                )
            }
        }
        // Only kinds 0 to 2 reach here, and their call results are discarded.
        return Unit
    }
}
