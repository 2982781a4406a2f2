/*
 * Holds a suspend function so it can be stored and later awaited through run.
 */
package app.ui3

class SuspendFunctionInvoker(
    private val function: suspend () -> Any?,
) {

    suspend fun run(): Any? {
        return function.invoke()
    }

}
