package app

import com.valmetia.newime.app.ValmetiaNewApplication

/**
 * The start's refresh, run again when MainActivity is created: the remote config's refresh job is
 * relaunched once the last one has finished (startNordeVex), behind the privacy agreement.
 */
class StartupRefresher(private val application: ValmetiaNewApplication) {
    fun refresh(force: Boolean, userAction: Boolean) {
        application.startNordeVex()
    }
}
