/*
 * Runs ButtonSize with the items, keys and repository inside a new coroutine scope; null keys
 * throw first.
 */
package app.ui3

import kotlinx.coroutines.coroutineScope

class ListSaveJob(val repository: AppSessionHolder, val keys: Set<String>?) : suspend (List<String>) -> Unit {

    override suspend fun invoke(items: List<String>) {
        coroutineScope(ButtonSize(items, keys!!, repository, null))
    }
}
