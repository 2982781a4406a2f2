/*
 * Collects the handwriting settings flow and passes each value that differs from the previous one
 * to the service's applyHandwritingSettings.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService

/** 持续收集输入服务的手写设置，并记住最近一次的值。 */
class ComposeImeStateCollector(
    private val service: ComposeImeService,
) {
    suspend operator fun invoke(): Unit {
        // Starts from the current value, so a first emission equal to it is skipped.
        var lastSettings = service.handwritingRepository.settingsFlow.value
        service.handwritingRepository.settingsFlow.collect { settings ->
            if (settings != lastSettings) {
                lastSettings = settings
                service.applyHandwritingSettings(settings)
            }
        }
    }
}
