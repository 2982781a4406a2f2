/*
 * Supplies the wall-clock time in milliseconds as a singleton Function0 that can be passed
 * wherever a Long provider is expected.
 */
package app.remote

object CurrentTimeMillisFunction2 : Function0<Long> {
    override operator fun invoke(): Long = System.currentTimeMillis()
}
