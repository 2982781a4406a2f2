/*
 * Opens a system settings page and, unless it is the main settings screen, starts
 * SettingsGuideActivity over it, with the guide kind sent by name. Returns false only when the
 * settings page itself could not be started. A failure to show the guide is swallowed and the
 * result is still true.
 */
package app.misc

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.ui3.SettingsGuideKind
import com.valmetia.newime.app.SettingsGuideActivity

fun startSettingsActivity(
    context: Context,
    intent: Intent,
    @Suppress("SameParameterValue") kind: SettingsGuideKind,
): Boolean {
    try {
        // NEW_TASK is needed because context need not be an activity; addFlags also changes the
        // caller's intent.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
        return false
    } catch (_: SecurityException) {
        return false
    }

    // The main settings screen gets no guide overlay.
    if (intent.action == Settings.ACTION_SETTINGS) {
        return true
    }
    // Show the guide screen on top of the opened settings page
    try {
        // The guide runs in its own task, leaves no history or recents entry, and appears without
        // animation.
        context.startActivity(
            Intent(context, SettingsGuideActivity::class.java)
                .putExtra("settings_guide_kind", kind.name)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        or Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
        )
    } catch (_: ActivityNotFoundException) {
    } catch (_: SecurityException) {
    }
    return true
}
