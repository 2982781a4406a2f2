package app.keyboard.ui;

public final class GestureSession {
    public final G3.G deferred;
    public final long timestamp;
    /**
     * time starts at 1; the other two fields are fixed at construction.
     */
    public int time;

    public GestureSession(G3.G deferred, long timestamp) {
        this.deferred = deferred;
        this.timestamp = timestamp;
        this.time = 1;
    }
}
