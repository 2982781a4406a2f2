package app.keyboard.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.misc.startSettingsActivity
import app.ui3.InputMethodSettingsDestination
import app.ui3.SettingsGuideKind
import app.ui3.openInputMethodPicker
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.core.ui.AppToastController

/**
 * Setup actions; [kind] selects between reading the live handwriting boundary (0),
 * opening the input method settings (1) and opening the input method picker (2).
 */
class SettingsLauncher private constructor(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
) : () -> Any? {

    /**
     * Each constructor fixes the kind from its argument types, so kind and the casts in invoke
     * always match.
     */
    constructor(context: Context, toastController: AppToastController) : this(1, context, toastController)

    constructor(context: Context, pickerState: MutableState<*>) : this(2, context, pickerState)

    constructor(boundsState: State<*>, configState: State<*>) : this(0, boundsState, configState)

    override fun invoke(): Any? {
        when (kind) {
            // Only kind 0 returns a value; the other kinds return Unit.
            0 -> return liveBoundary(first as State<*>, second as State<*>)
            1 -> {
                val context = first as Context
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
                    val className = destination.className
                    if (className != null) {
                        // Pinning the settings package makes the intent target that activity
                        // directly.
                        intent.setClassName("com.android.settings", className)
                    }
                    val fragment = destination.fragment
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
                    (second as AppToastController).show(message)
                }
                // Success or failure is not returned; failure shows up only as the toast.
                return Unit
            }
            else -> {
                openInputMethodPicker(first as Context, second as MutableState<*>)
                return Unit
            }
        }
    }
}
