/*
 * Logging helpers for ad SDK lifecycle steps. Debug lines are written under the "ImeAds" tag only
 * when that tag allows DEBUG. Log messages combine the step name, an app id reduced to digits or
 * "invalid", and a code.
 */
package app.ads

import android.util.Log

object AdSdkUtils {
    val sdkNames = setOf("pangle", "gdt", "baidu", "ks", "sigmob")

    fun logDebug(message: String) {
        if (Log.isLoggable("ImeAds", Log.DEBUG)) {
            Log.d("ImeAds", message)
        }
    }

    fun buildLogMessage(info: AdSdkInfo, appId: String?, code: Int?): String {
        return buildString {
            append("sdk.").append(info.name)
            append(" runtime_app_id=").append(appId.sanitizeAppId())
            // A null code prints as "none", e.g. START_OK with a null app id gives "sdk.START_OK
            // runtime_app_id=invalid code=none".
            append(" code=").append(code ?: "none")
        }
    }

    // 只接受 1 到 20 位的纯数字，其余一律记为 "invalid"
    fun String?.sanitizeAppId(): String =
        this?.takeIf {
            it.length in 1..20 && it.all { ch -> ch in '0'..'9' }
        } ?: "invalid"
}

/** The SDK lifecycle steps that are logged. */
enum class AdSdkInfo { INIT_ACCEPTED, START_OK, START_FAILED }
