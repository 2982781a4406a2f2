/*
 * Runs the config preloader on the content repository's own dispatcher. The caller suspends until
 * preload returns, and any exception it throws reaches the caller.
 */
package app.ui3

import app.config2.ConfigPreloader
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.withContext

/** 在仓库自己的调度器上执行配置预加载。 */
class DictionaryWarmupCoroutine(private val application: ValmetiaNewApplication) {
    suspend operator fun invoke() {
        val repository = application.appContentRepository
        withContext(repository.dispatcher) {
            ConfigPreloader(repository).preload()
        }
    }
}
