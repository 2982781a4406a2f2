package app.ui3

import android.content.Context
import android.content.Intent
import android.os.Build
import app.misc.startSettingsActivity
import app.ui2.ToastState
import com.ggdfwl.imezmsrf.R

/** Opens the system page where the keyboard is enabled; a toast says so when none opens. */
fun launchInputMethodSettings(context: Context, toast: ToastState) {
    // Some vendor ROMs hide the keyboard list behind a dedicated settings fragment.
    val isXiaomiFamily = listOf(Build.MANUFACTURER, Build.BRAND).any { name ->
        name.equals("Xiaomi", ignoreCase = true) ||
            name.equals("Redmi", ignoreCase = true) ||
            name.equals("POCO", ignoreCase = true)
    }
    // Destinations are tried in order from most specific to most general: the vendor
    // fragment on matching devices only, then input method settings, then the main
    // settings screen.
    val destinations = buildList {
        if (isXiaomiFamily) {
            add(
                InputMethodSettingsDestination(
                    "android.intent.action.MAIN",
                    "com.android.settings.SubSettings",
                    "com.android.settings.inputmethod.AvailableVirtualKeyboardFragment",
                )
            )
        }
        add(InputMethodSettingsDestination("android.settings.INPUT_METHOD_SETTINGS", null, null))
        add(InputMethodSettingsDestination("android.settings.SETTINGS", null, null))
    }
    // any stops at the first destination reported as opened, so later fallbacks are
    // never launched.
    val opened = destinations.any { destination ->
        val intent = Intent(destination.action)
        val className = destination.activityClassName
        if (className != null) {
            // Pinning the settings package makes the intent target that activity
            // directly.
            intent.setClassName("com.android.settings", className)
        }
        val fragment = destination.fragmentClassName
        if (fragment != null) {
            // The fragment and title extras are added only when a destination names a
            // fragment.
            intent.putExtra(":settings:show_fragment", fragment)
            intent.putExtra(":settings:show_fragment_title", "\u8f93\u5165\u6cd5\u7ba1\u7406")
        }
        startSettingsActivity(context, intent, SettingsGuideKind.INPUT_METHOD)
    }
    // The toast is shown only when every destination failed, and it ends with the app
    // name from resources.
    if (!opened) {
        val message = "\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u8bbe\u7f6e\uff0c\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u7684\u8f93\u5165\u6cd5\u7ba1\u7406\u4e2d\u542f\u7528" +
            context.getString(R.string.brand_ime_name)
        toast.show(message)
    }
}
