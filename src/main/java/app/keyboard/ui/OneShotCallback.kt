/*
 * Holds a Boolean callback that invoke clears before running it, so it fires only once;
 * clearCallback drops it only when given that same instance.
 */
package app.keyboard.ui

class OneShotCallback {
    var callback: ((Boolean) -> Unit)? = null

    operator fun invoke(value: Boolean) {
        val callback = callback
        this.callback = null
        callback?.invoke(value)
    }

    fun clearCallback(finish: (Boolean) -> Unit) {
        if (this.callback === finish) {
            this.callback = null
        }
    }
}
