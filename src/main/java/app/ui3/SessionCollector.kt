/*
 * Sends each attribution request through ValmetiaNetwork.executeWithRetry, whose block builds and
 * invokes a new ReportStartCoroutine for the owner and value.
 */
package app.ui3

import app.network.ValmetiaNetwork
import app.remote.JuliangAttributionRequestDto

/**
 * 把收到的每个值交给网络客户端处理，并返回其结果。
 */
internal class SessionCollector(
    private val owner: NetworkReporter
) {
    suspend fun collect(value: JuliangAttributionRequestDto): Any? {
        return ValmetiaNetwork.executeWithRetry(true) {
            ReportStartCoroutine(owner, value)()
        }
    }
}
