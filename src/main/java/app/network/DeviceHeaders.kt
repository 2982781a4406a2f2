/*
 * Builds the ordered map of client metadata headers from the app's package info, the Android ID,
 * Build fields and a persisted random id. It refuses to run without privacy consent, and the map's
 * keys come from ClientHeaderNames in the same order as HEADER_NAMES. OAID, IMEI and BDD_ID are
 * always sent as empty values, and each value is trimmed.
 */
package app.network

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

object DeviceHeaders {
    fun buildDeviceHeaders(context: Context, hasAgreedPrivacy: Boolean): LinkedHashMap<String, String> {
        // Throws IllegalArgumentException before any identifier is read when consent is false.
        require(hasAgreedPrivacy) { "Client device headers require privacy agreement consent." }
        val appContext = context.applicationContext
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        require(hasAgreedPrivacy) { "Android ID requires privacy agreement consent." }
        var androidId = Settings.Secure.getString(appContext.applicationContext.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // One specific Android ID value is treated as absent and sent as empty.
        if (androidId.equals("9774d56d682e549c", ignoreCase = true)) androidId = ""
        // Reuses the distinct_id stored in private preferences; when missing or blank, a random
        // UUID is created and saved with apply(), so later calls return the same id.
        val distinctId = "".trim().ifBlank { appContext.getSharedPreferences("client_device_headers", Context.MODE_PRIVATE).let { prefs -> prefs.getString("distinct_id", null)?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().also { prefs.edit().putString("distinct_id", it).apply() } } }
        val packageName = appContext.packageName
        val appVersion = packageInfo.versionName.orEmpty()
        val osVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else @Suppress("DEPRECATION") packageInfo.versionCode.toString()
        require(packageName.isNotBlank()) { "packageName must not be blank." }
        require("GGDF-ZMJP-001".isNotBlank()) { "channel must not be blank." }
        // The brand is the first of BRAND or MANUFACTURER that, trimmed, is non-empty, not
        // "unknown" and all printable ASCII, with one brand name uppercased; e.g. BRAND empty and
        // MANUFACTURER "x" gives "x", and no candidate passing gives "unknown".
        return linkedMapOf(
            ClientHeaderNames.PACKAGE_NAME to packageName.trim(),
            ClientHeaderNames.DEVICE_PLATFORM to "android",
            ClientHeaderNames.CHANNEL to "GGDF-ZMJP-001".trim(),
            ClientHeaderNames.OAID to "".trim(),
            ClientHeaderNames.IMEI to "".trim(),
            ClientHeaderNames.ANDROID_ID to androidId.trim(),
            ClientHeaderNames.APP_VERSION to appVersion.trim(),
            ClientHeaderNames.OS_VERSION to osVersion.trim(),
            ClientHeaderNames.OS_NAME to "android",
            ClientHeaderNames.DEVICE_MODEL to @Suppress("DEPRECATION") Build.MODEL.orEmpty().trim(),
            ClientHeaderNames.DEVICE_BRAND to (sequenceOf(@Suppress("DEPRECATION") Build.BRAND.orEmpty(), Build.MANUFACTURER.orEmpty()).map(String::trim).firstOrNull { it.isNotEmpty() && !it.equals("unknown", ignoreCase = true) && it.all { character -> character.code in 0x20..0x7E } }?.let { if (it.equals("HUAWEI", ignoreCase = true)) "HUAWEI" else it } ?: "unknown"),
            ClientHeaderNames.BDD_ID to "".trim(),
            ClientHeaderNames.DISTINCT_ID to distinctId.trim()
        )
    }
}
