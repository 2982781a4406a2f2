/*
 * Holds one shared SyncLock, created when this class is first initialized.
 */
package app.util.sync;

public abstract class SingletonHolder {
   public static final SyncLock instance = new SyncLock();
}
