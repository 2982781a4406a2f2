/*
 * Awaits counter.pendingTask, then returns true if it completes normally.
 */
package app.ui3

class BooleanSuspendAction(private val counter: LocalCounter){
    suspend operator fun invoke(): Boolean {
        counter.pendingTask()
        return true
    }
}
