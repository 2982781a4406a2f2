/*
 * Function object that returns the current wall-clock time in milliseconds.
 */
package app.remote

internal object CurrentTimeMillisRef : () -> Long {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
