/*
 * Refreshes the remote repository and then loads member info. Any failure other than cancellation
 * is swallowed, and a failed refresh also skips the load.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import java.util.concurrent.CancellationException

class ImeServiceWarmup(
    private val service: ComposeImeService,
) {

    suspend fun run() {
        try {
            service.remoteRepository.refresh()
            service.candidateManager.memberInfoLoader.load()
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Exception) {
            // 预热失败不影响输入主流程
        }
    }
}
