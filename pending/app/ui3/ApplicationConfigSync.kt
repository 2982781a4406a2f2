/*
 * Coroutine body that pushes a new OneClickLoginRuntimeSnapshot into the application's repository,
 * with its flags false and its string empty, except that logging follows the current settings.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.CoroutineScope

internal class ApplicationConfigSync(private val application: ValmetiaNewApplication) :
        suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // logEnabled is read once, when this body runs, so the snapshot holds that single value
        // and does not follow later settings changes.
        application.repository
                .updateSnapshot(
                        OneClickLoginRuntimeSnapshot(
                                false,
                                false,
                                false,
                                "",
                                false,
                                logEnabled = application.mainRuntime.settingsStore.snapshot().logEnabled
                        )
                )
    }
}
