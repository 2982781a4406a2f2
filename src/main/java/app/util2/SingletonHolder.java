/*
 * Creates one SingletonInstance when this class is initialized; it is a separate object from
 * SingletonInstance.instance.
 */
package app.util2;

public abstract class SingletonHolder {
    public static final SingletonInstance instance;

    static {
        SingletonInstance holder = new SingletonInstance();
        instance = holder;
    }
}
