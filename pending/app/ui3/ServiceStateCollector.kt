/*
 * Collects the service's content repository flow into an EventCollector built for that service,
 * suspending while collection runs.
 */
package app.ui3

import app.ui2.EventCollector
import com.valmetia.newime.app.ComposeImeService

/**
 * 收集输入服务内容仓库的数据流。
 */
internal class ServiceStateCollector(
    private val service: ComposeImeService
) {
    suspend fun collect() {
        service.getAppContentRepository().contentFlow().collect(EventCollector(service, 3))
    }
}
