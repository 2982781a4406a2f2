/*
 * Suspends on the source's runner and returns its result unchanged.
 */
package app.ui3

suspend fun ActionInvokeCoroutine(source: ActionSource): Any? {
    return source.runner()
}
