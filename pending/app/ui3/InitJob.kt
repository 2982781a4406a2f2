/*
 * Switches to the main dispatcher, without redispatching when already on it, and returns what
 * FetchResultCoroutine(2, null) produces there.
 */
package app.ui3

import quicklogin.ui.FetchResultCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitJob : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        withContext(Dispatchers.Main.immediate, FetchResultCoroutine(2, null))
}
