package app.action

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import app.ui3.ImeSetupStatus
import app.ui3.VipStatusObserver
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.`SetupScreensKt$SetupRoute$lambda$11$0$$inlined$onDispose$1`

fun getImeStatus(context: Context): ImeSetupStatus {
    // beginSection failures are recorded so that endSection runs only when a section was
    // actually opened; an unmatched endSection would close a section opened elsewhere on this
    // thread.
    val traceFailed = runCatching { Trace.beginSection("APP.ImeStatus") }.isFailure

    try {
        val klass = InputMethodManager::class.java
        val getSystemService = ContextCompat.getSystemService(context, klass)
        val name = ComposeImeService::class.java.getName()

        var atomicReference = false
        val enabled = getSystemService?.enabledInputMethodList

        if (enabled != null) {
            for (inputMethodInfo in enabled) {
                val packageName = inputMethodInfo.packageName
                // Both package and class name must match, so another app's service with the
                // same class name never counts as enabled.
                if (packageName == context.packageName && inputMethodInfo.serviceName == name) {
                    atomicReference = true
                    break
                }
            }
        }

        val cp = ComponentName(context, ComposeImeService::class.java)
            .flattenToShortString()

        // From API 34 the manager reports the current input method directly; below that the
        // secure setting holds the flattened component string, so it is compared with cp built
        // the same way.
        val currentInputMethodInfo: Boolean =
            if (Build.VERSION.SDK_INT >= 34) {
                val ci = getSystemService?.currentInputMethodInfo

                ci != null && ci.packageName == context.packageName && ci.serviceName == name
            } else {
                val a = Settings.Secure.getString(
                    context.contentResolver,
                    "default_input_method"
                )

                a == cp
            }

        return ImeSetupStatus(atomicReference, currentInputMethodInfo)
    } finally {
        if (!traceFailed) {
            try {
                Trace.endSection()
            } catch (_: Throwable) {
            }
        }
    }
}

/** Keeps status current while the system's enabled and default input methods change. */
fun DisposableEffectScope.observeImeStatus(context: Context, status: MutableState<ImeSetupStatus>): DisposableEffectResult {
    val observer = VipStatusObserver(context, status, Handler(Looper.getMainLooper()))
    val resolver = context.contentResolver
    resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, observer)
    resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), false, observer)
    return `SetupScreensKt$SetupRoute$lambda$11$0$$inlined$onDispose$1`(resolver, observer)
}
