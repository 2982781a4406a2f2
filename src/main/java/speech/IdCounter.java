/*
 * Holds one AtomicInteger, starting at zero, shared through a static field by everything that uses
 * this class.
 */
package speech;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdCounter {
    public static final AtomicInteger nextId = new AtomicInteger();
}
