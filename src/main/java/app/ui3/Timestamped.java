/*
 * Pairs a timestamp with a Mutex that starts unlocked. The no-argument constructor leaves the lock
 * null and the timestamp at 0.
 */
package app.ui3;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class Timestamped {

    public Mutex lock;

    public long timestamp;

    public Timestamped() {
    }

    public Timestamped(long currentTimeMillis) {
        // false creates the mutex in the unlocked state.
        Mutex newLock = MutexKt.Mutex(false);
        this.timestamp = currentTimeMillis;
        this.lock = newLock;
    }
}
