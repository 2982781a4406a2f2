/*
 * Single-method contract for objects that can undo a registration through unregister.
 */
package app.ui3;

public interface Unregisterable {
    void unregister();
}
