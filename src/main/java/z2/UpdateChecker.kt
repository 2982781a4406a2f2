/*
 * Fetches the update config, then passes it to the resolver along with a freshly built environment
 * and the held service bridge, and maps exceptions to an error result.
 */
package z2

import app.skin.download.ImeServiceBridge
import app.update.UpdateConfig
import app.update.UpdateEnvironment
import app.update.UpdateError
import app.update.UpdateResult
import app.update.NoUpdate
import java.util.concurrent.CancellationException

internal class UpdateChecker(
    val appUpdate: suspend () -> UpdateConfig?,
    val configProvider: () -> UpdateEnvironment,
    val resolver: com.valmetia.newime.app.update.UpdateChecker,
) {
    val serviceBridge: ImeServiceBridge = ImeServiceBridge()

    /**
     * 업데이트 정보를 조회해 처리한다.
     *
     * @return 정보가 없으면 NoUpdate, 실패하면 UpdateError 를 반환한다.
     */
    suspend fun checkUpdate(): UpdateResult =
        try {
            val updateConfig = appUpdate()
                ?: return NoUpdate
            // configProvider is only invoked when a config was fetched, and it is invoked anew on
            // every check.
            resolver.resolveUpdate(updateConfig, configProvider(), serviceBridge)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being turned into an
            // UpdateError.
            throw e
        } catch (_: Exception) {
            UpdateError()
        }
}
