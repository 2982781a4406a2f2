package app.ui3;

/**
 * Pairs a millisecond timestamp with a lock object.
 */
public final class Timestamped {

    public Object lock;

    public long timestamp;

    /**
     * This constructor leaves lock null and timestamp zero.
     */
    public Timestamped() {
    }

    public Timestamped(long currentTimeMillis) {
        P3.f newLock = new P3.f();
        this.timestamp = currentTimeMillis;
        this.lock = newLock;
    }
}
