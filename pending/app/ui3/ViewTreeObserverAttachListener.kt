/*
 * Registers both draw listeners on the view's tree observer at attach, and at detach removes them
 * from that same stored observer.
 */
package app.ui3

import android.view.View
import android.view.ViewTreeObserver

/** 视图附着时注册绘制监听，分离时从仍然有效的 ViewTreeObserver 上移除。 */
internal class ViewTreeObserverAttachListener(
    private val preDrawListener: PreDrawListener,
    private val drawListener: ImeDrawListener,
) : View.OnAttachStateChangeListener {
    /**
     * Kept because the view can hand out a different observer later; null between a detach and the
     * next attach.
     */
    private var observer: ViewTreeObserver? = null

    override fun onViewAttachedToWindow(view: View) {
        observer = view.viewTreeObserver.also { viewTreeObserver ->
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
            viewTreeObserver.addOnDrawListener(drawListener)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Removing from an observer that is no longer alive throws IllegalStateException, so a
        // dead one is skipped.
        observer?.takeIf { it.isAlive }?.run {
            removeOnPreDrawListener(preDrawListener)
            removeOnDrawListener(drawListener)
        }
        observer = null
    }
}
