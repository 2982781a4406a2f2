/*
 * Calls saveText on the main thread, skipping redispatch when already there.
 */
package app.ui3

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SaveTextCoroutine(text: String): Any? =
    withContext(Dispatchers.Main.immediate) {
        saveText(text)
    }
