/*
 * Supplies the current wall-clock time in milliseconds as a reusable function object.
 */
package app.ui3

object TimeMillisProvider : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
