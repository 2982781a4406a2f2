/*
 * A Template ad holder that destroys its mediation manager, if there is one, when released.
 */
package app.ads

import com.lorradex.va.tc

internal class TemplateAdSlot(id: String, val mediationTemplate: tc) :
    AdViewHolder(id, AdType.Template) {
    override fun onReleased() {
        mediationTemplate.mediationManager?.destroy()
    }
}
