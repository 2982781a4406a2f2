/*
 * Supplies the current wall-clock time in epoch milliseconds each time it is invoked.
 */
package app.remote

internal object CurrentTimeProvider : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
