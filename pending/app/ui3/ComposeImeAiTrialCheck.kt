/*
 * Waits for the application to be ready, then reports whether an AI trial is available through
 * onResult. If the check throws, it reports false when the session allows it, or calls onFailure
 * otherwise. Before each callback it rechecks isStillCurrent and returns silently if that is
 * false, so results for a stale request are dropped.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import java.util.concurrent.CancellationException
import app.remote.ClientSession

class ComposeImeAiTrialCheck(
    private val service: com.valmetia.newime.app.ComposeImeService,
    private val onResult: (Boolean) -> Unit,
    private val onFailure: () -> Unit,
    private val delayMs: Long,
    private val onTimeout: Function0<Unit>,
    private val trialRepository: ClientSession,
) {

    suspend fun run() {
        val isTrialAvailable = try {
            val application = service.getValmetiaApplication()
            // A null application or a false awaitReady makes check throw, which sends control to
            // the error branch below.
            check(application != null && application.awaitReady())
            if (!ComposeImeService.isStillCurrent(service, delayMs, onTimeout, trialRepository)) return
            service.aiTrialRepositoryProvider.get().isTrialAvailable()
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so that it is not turned into a false result or a failure.
            throw cause
        } catch (error: Exception) {
            if (!ComposeImeService.isStillCurrent(service, delayMs, onTimeout, trialRepository)) return
            // 会话允许时按不可试用回报，否则交给失败回调
            if (service.sessionRuntime.sessionStore.current().isAllowedAt()) {
                onResult(false)
            } else {
                onFailure()
            }
            return
        }
        if (!ComposeImeService.isStillCurrent(service, delayMs, onTimeout, trialRepository)) return
        onResult(isTrialAvailable)
    }
}
