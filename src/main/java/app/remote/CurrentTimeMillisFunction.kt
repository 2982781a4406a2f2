/*
 * Singleton clock function returning System.currentTimeMillis, usable wherever a () -> Long is
 * expected.
 */
package app.remote

internal object CurrentTimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
