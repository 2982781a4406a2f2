/*
 * Returns wall-clock epoch milliseconds wherever a () -> Long clock is expected.
 */
package app.ads

object CurrentTimeMillis : () -> Long {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
