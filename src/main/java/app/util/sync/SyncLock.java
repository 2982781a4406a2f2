/*
 * Provides a static lock object and a volatile generation counter, shared by every instance.
 */
package app.util.sync;

public final class SyncLock {
   public static final Object lock = new Object();
   public static volatile int generation = 0;
}
