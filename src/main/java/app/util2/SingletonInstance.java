/*
 * Creates one instance of itself in a static initializer and exposes it through instance.
 */
package app.util2;

public final class SingletonInstance {
    public static final SingletonInstance instance;

    static {
        SingletonInstance holder = new SingletonInstance();
        instance = holder;
    }
}
