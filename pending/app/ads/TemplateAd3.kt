/*
 * Holds a template-type ad view whose release cancels any pending load handle and then destroys
 * the ad's mediation manager.
 */
package app.ads

import app.tasks.AdHandle
import com.lorradex.va.u_2

class TemplateAd3(
    id: String,
    private val ad: u_2,
) : AdViewHolder(
    id = id,
    type = AdType.Template,
) {
    var loadHandle: AdHandle? = null

    override fun onReleased() {
        loadHandle?.let { handle ->
            handle.cancelled.set(true)
            // Swapping the job out with getAndSet(null) means a repeated release finds null and
            // cancels nothing twice.
            handle.job.getAndSet(null)?.cancel()
        }
        loadHandle = null

        val mediationManager = ad.mediationManager
        mediationManager?.destroy()
    }
}
