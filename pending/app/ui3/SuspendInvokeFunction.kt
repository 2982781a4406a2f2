/*
 * Binds a key so that invoking this forwards it to the loader.
 */
package app.ui3

class SuspendInvokeFunction(
    private val loader: AppPreloadCoroutine,
    private val key: String,
) {
    suspend operator fun invoke(): Any? = loader.invoke(key)
}
