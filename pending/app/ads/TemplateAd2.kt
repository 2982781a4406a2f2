/*
 * Holds a template ad; on release, destroys its mediation manager if present.
 */
package app.ads

import com.lorradex.va.n

/**
 * 模板广告持有者；释放时销毁其 mediation manager。
 */
class TemplateAd2(id: String, val ad: n) : AdViewHolder(id, AdType.Template) {
    override fun onReleased() {
        ad.mediationManager?.destroy()
    }
}
