package nordevex

import android.content.Context
import android.content.pm.PackageManager

/**
 * The feature-flag client's settings, read from the manifest's meta-data (nordevex.api_host,
 * nordevex.sdk_key): where the features are fetched and with which client key.
 */
class NordeVexBuilder(context: Context) {
    private val metaData = runCatching {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }.getOrNull()

    val apiHost: String = metaData?.getString("nordevex.api_host").orEmpty()
    val sdkKey: String = metaData?.getString("nordevex.sdk_key").orEmpty()
}
