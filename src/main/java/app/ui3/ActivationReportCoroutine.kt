/*
 * Reports the distribution activation for the app's package and logs the outcome: info on Success,
 * a warning naming the result class on any other non-null result, and nothing on null.
 */
package app.ui3

import android.util.Log
import app.network.Success
import com.valmetia.newime.app.ValmetiaNewApplication

/** 激活上报的结果只写入日志。 */
class ActivationReportCoroutine(
    private val application: ValmetiaNewApplication,
    private val reporter: NetworkReporter,
) {
    suspend operator fun invoke(): Unit {
        // The initializer goes in as a function reference, so the reporter decides when to await
        // it.
        val result = reporter.reportDistributionActivation(
            packageName = application.packageName,
            installationId = AttributionInitializer::awaitInitialization,
        )
        if (result is Success) {
            Log.i("ValmetiaNewApplication", "巨量归因激活上报成功")
        } else if (result != null) {
            Log.w("ValmetiaNewApplication", "巨量归因激活上报失败：${result::class.java.simpleName}")
        }
    }
}
