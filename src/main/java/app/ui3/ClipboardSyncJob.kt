/*
 * Forwards every emission of the settings flow to the clipboard runtime through a collector. run
 * suspends for as long as the collection lasts.
 */
package app.ui3

import feature.mine.ui.DelegatingCollector
import com.valmetia.newime.app.ComposeImeService

/** 持续收集用户设置并转交剪贴板运行时处理 */
internal class ClipboardSyncJob(private val service: ComposeImeService) {
    suspend fun run() {
        service.settingsRepository.settings.collect(
            DelegatingCollector(service.clipboardRuntime, 1),
        )
    }
}
