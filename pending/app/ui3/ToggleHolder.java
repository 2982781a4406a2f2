package app.ui3;

/**
 * running is volatile, so other threads see the latest write without locking.
 */
public final class ToggleHolder {
    public volatile boolean running;
    public final G3.p_2 lock = new G3.p_2();
}
