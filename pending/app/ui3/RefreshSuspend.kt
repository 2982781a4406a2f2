/*
 * Runs the network runtime's refresh through CommonUtils.retryOnCancel on the resource cache
 * runtime's dispatcher.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication

internal suspend fun refreshSuspend(application: ValmetiaNewApplication) {
    CommonUtils.retryOnCancel(
        dispatcher = application.resourceCacheRuntime.dispatcher,
        action = application.networkRuntime::refresh,
    )
}
