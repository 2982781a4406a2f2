package app.speech

import android.content.Context
import android.provider.Settings

/** What an Alibaba lane's engine is built from: the app context and the lane's credentials (kind 0 AOQ, kind 1 NUI). */
internal class ContextHolder(val kind: Int, val context: Context, val credentials: Any) {
    constructor(credentials: AliyunNuiCredentials, context: Context) : this(1, context, credentials)

    /** A NUI session for [request], the device told apart by its Android ID, or by the package name when it has none. */
    fun buildDeviceInfo(request: RecognitionRequest): SpeechSession {
        val androidId = runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull()
        return SpeechSession(credentials as AliyunNuiCredentials, androidId?.ifBlank { null } ?: context.packageName, request.language)
    }
}
