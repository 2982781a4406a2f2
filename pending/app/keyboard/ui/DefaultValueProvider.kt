/*
 * Maps an integer kind to a default value produced on demand, so one class can serve as many
 * different no-argument factories. Kinds 0, 5, 6 and 9 open and at once close a named trace
 * section and return Unit. The other kinds return fixed values, new Compose mutable states,
 * navigation route objects or the results of library calls. Any kind above 28 falls to the else
 * branch.
 */
package app.keyboard.ui

import android.os.Trace
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.compose.LocalLifecycleOwnerKt
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.internal.NavBackStackEntryImpl
import app.navigation.AboutRoute
import app.navigation.HomeRoute
import app.navigation.KeyboardRoute
import app.navigation.SettingsRoute
import app.navigation.ThemeRoute
import com.valmetia.newime.core.ui.CoreUiCallback
import feature.mine.ui.FeedbackType

/**
 * Parameterless factories shared by several screens; [kind] selects which value is produced.
 * Some kinds only emit an empty trace section as a composition marker.
 */
class DefaultValueProvider(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Each call evaluates the branch again, so the state kinds (10 to 15 and 17 to 20) hand
        // out a new MutableState every time rather than a shared one.
        return when (kind) {
            0 -> {
                // Begin and end run back to back, so the section has almost no length and only
                // marks the moment in a system trace.
                Trace.beginSection("IME.HandwritingCanvasComposed")
                Trace.endSection()
                Unit
            }
            // Computed with fixed inputs at density 1, where one dp equals one pixel.
            1 -> computeKeyboardMetrics(375.dp, Density(1f), 100, 100, true, 0.dp, null, false)
            2 -> KeyboardThemeSpec(true, ThemeTone.LIGHT)
            3 -> CoreUiCallback(14)
            4 -> true
            5 -> {
                Trace.beginSection("IME.KeyboardScreenComposed")
                Trace.endSection()
                Unit
            }
            6 -> {
                Trace.beginSection("IME.KeyboardViewportComposed")
                Trace.endSection()
                Unit
            }
            // Kind 7 yields null, so callers must accept a nullable result.
            7 -> null
            8 -> true
            9 -> {
                Trace.beginSection("IME.SkinAssetsCacheHit")
                Trace.endSection()
                Unit
            }
            10 -> mutableStateOf(false)
            11 -> mutableStateOf(FeedbackType.FEEDBACK)
            12 -> mutableStateOf("")
            13 -> mutableStateOf("")
            14 -> mutableStateOf(false)
            15 -> mutableStateOf(false)
            16 -> 2
            // Typed as Any? so the state starts empty and can later hold a value of any type.
            17 -> mutableStateOf<Any?>(null)
            18 -> mutableStateOf<Any?>(null)
            19 -> mutableStateOf(false)
            20 -> mutableStateOf<Any?>(null)
            21 -> HomeRoute
            22 -> KeyboardRoute
            23 -> ThemeRoute
            24 -> SettingsRoute
            25 -> AboutRoute
            26 -> ViewModelLazy.a()
            27 -> LocalLifecycleOwnerKt.a()
            28 -> LocalViewModelStoreOwner.a()
            else -> NavBackStackEntryImpl.c()
        }
    }
}
