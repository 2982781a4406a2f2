/*
 * Wraps three setup actions in one no-argument function object, and the constructor used decides
 * which action runs. Kind 0 returns the live handwriting boundary read from two states. Kind 1
 * opens the input method settings with a toast controller, and kind 2 opens the input method
 * picker with a mutable state. Invoke casts both slots back, so their types follow the constructor
 * that set the kind.
 */
package app.keyboard.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.misc.startSettingsActivity
import app.ui3.InputMethodSettingsDestination
import app.ui3.SettingsGuideKind
import app.ui3.launchInputMethodSettings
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

    constructor(context: Context, toastController: AppToastController) : this(1, context, toastController)

    constructor(context: Context, pickerState: MutableState<*>) : this(2, context, pickerState)

    constructor(boundsState: State<*>, configState: State<*>) : this(0, boundsState, configState)

    override fun invoke(): Any? {
        when (kind) {
            // Kind 0 is the only kind that returns a value other than Unit.
            0 -> return liveBoundary(first as State<*>, second as State<*>)
            1 -> {
                launchInputMethodSettings(first as Context, second as AppToastController)
                return Unit
            }
            else -> {
                openInputMethodPicker(first as Context, second as MutableState<*>)
                return Unit
            }
        }
    }
}
