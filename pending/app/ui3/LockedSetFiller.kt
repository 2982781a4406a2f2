/*
 * Several copies can drain one shared iterator, because the mutex covers only hasNext and next, so
 * each id reaches exactly one worker.
 */
package app.ui3

import app.concurrent.runInScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 持锁从共享迭代器逐个取出 id，锁外处理，处理完后记入集合。
 */
internal class LockedSetFiller(
    private val mutex: Mutex,
    private val target: MutableSet<String>,
    private val iterator: Iterator<String>,
    private val preloader: Preloader,
) {
    suspend operator fun invoke() {
        while (true) {
            val id = mutex.withLock { if (iterator.hasNext()) iterator.next() else null } ?: return
            runInScope { preloader.preload(id) }
            // An id is recorded only after runInScope returns.
            target += id
        }
    }
}
