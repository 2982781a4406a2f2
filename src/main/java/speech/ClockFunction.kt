/*
 * Supplies the current wall-clock time in milliseconds as a function value.
 */
package speech

object ClockFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
