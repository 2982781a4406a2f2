/*
 * Base for every ad handle. It owns at most one attached ad view and one event callback; after
 * release it drops both and stops delivering events. attachTo and release do their view work under
 * lock, so an attach and a release never interleave.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 廣告 View 的基礎持有者：把已解析好的 [adView] attach 進容器，release 後不再分發事件。
 */
abstract class AdViewHolder(
    val adId: String,
    val source: AdFormat,
) {
    var adView: View? = null
    @Volatile
    var onEvent: ((PangleAdCallback) -> Unit)? = null
    val released = AtomicBoolean(false)
    val lock = Any()

    /** 回傳 false 代表此品項已經被 release */
    fun attachTo(adView: View, container: ViewGroup): Boolean {
        synchronized(lock) {
            if (released.get()) return false

            (adView.parent as? ViewGroup)?.removeView(adView)
            // The view first leaves any old parent, because a View that has a parent cannot be
            // added again. The container is then cleared so that it holds only this ad.
            container.removeAllViews()
            container.addView(adView)
            this.adView = adView
            return true
        }
    }

    /** 只在第一次呼叫時從容器移除 View 並清除回呼，然後呼叫 [onReleased] */
    fun release() {
        val first = synchronized(lock) {
            val f = released.compareAndSet(false, true)
            if (f) {
                adView?.let { view ->
                    (view.parent as? ViewGroup)?.removeView(view)
                }
                adView = null
                onEvent = null
            }
            f
        }
        // onReleased runs outside the lock, and only for the call that flipped the flag.
        if (first) onReleased()
    }

    protected abstract fun onReleased()

    fun dispatch(event: PangleAdCallback) {
        if (released.get()) return
        runCatching {
            onEvent?.invoke(event)
        }
    }
}
