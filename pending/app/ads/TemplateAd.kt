/*
 * Template-typed ad holder whose release step calls destroy on the wrapped ad.
 */
package app.ads

import com.lorradex.va.zq

class TemplateAd(
    id: String,
    private val ad: zq
): AdViewHolder(id, AdType.Template) {
    override fun onReleased() {
        ad.destroy()
    }
}
