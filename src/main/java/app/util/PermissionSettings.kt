package app.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.widget.Toast

/**
 * Opens a screen where the user can grant [permission]: the system permission screens, the vendor
 * ones, then the app details. Returns false when none could be started.
 */
fun openPermissionSettings(
    activity: Activity,
    permission: String,
    start: (Intent) -> Unit,
): Boolean {
    val intents: MutableList<Intent> = mutableListOf()
    for (action in listOf("android.intent.action.MANAGE_APP_PERMISSION", "android.intent.action.MANAGE_APP_PERMISSIONS")) {
        val intent = Intent(action)
            .putExtra(Intent.EXTRA_PACKAGE_NAME, activity.packageName)
            .putExtra(Intent.EXTRA_USER, Process.myUserHandle())
            .putExtra("android.intent.extra.PERMISSION_NAME", permission)
        // System permission screens are kept only when they resolve to an exported system activity
        // whose required permission is held.
        val info = activity.packageManager.resolveActivity(intent, PackageManager.MATCH_SYSTEM_ONLY)?.activityInfo ?: continue
        val requiredPermission = info.permission
        if (info.exported && (requiredPermission == null || activity.checkSelfPermission(requiredPermission) == PackageManager.PERMISSION_GRANTED)) {
            intents.add(intent.setPackage(info.packageName))
        }
    }
    val manufacturer = Build.MANUFACTURER
    if (manufacturer.equals("Huawei", true) || manufacturer.equals("Honor", true)) {
        intents.add(
            Intent().setClassName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.SingleAppActivity",
            ).putExtra("packageName", activity.packageName),
        )
    }
    if (manufacturer.equals("Xiaomi", true)) {
        intents.add(
            Intent("miui.intent.action.APP_PERM_EDITOR")
                .setPackage("com.miui.securitycenter")
                .putExtra("extra_pkgname", activity.packageName),
        )
    }
    // App details is queued last as the generic fallback after the vendor screens.
    intents.add(
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null),
        ),
    )

    for (intent in intents.toList()) {
        try {
            start(intent)
            // Only the generic details screen gets a hint, naming the microphone for RECORD_AUDIO
            // and the camera otherwise.
            if (intent.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS) {
                val label = if (permission == Manifest.permission.RECORD_AUDIO) "麦克风" else "相机"

                Toast.makeText(activity, "请点开「权限」并选择「$label」", Toast.LENGTH_LONG).show()
            }

            // The first intent that starts wins. A missing activity or a SecurityException moves
            // on to the next one.
            return true
        } catch (e: ActivityNotFoundException) {
            // try the next candidate
        } catch (e: SecurityException) {
            // try the next candidate
        }
    }

    Toast.makeText(activity, "请在系统设置中打开本应用的权限管理", Toast.LENGTH_LONG).show()

    return false
}
