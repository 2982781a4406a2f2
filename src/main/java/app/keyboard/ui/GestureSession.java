package app.keyboard.ui;

public final class GestureSession {
    public final kotlinx.coroutines.Deferred<LoadedSkinVisualAssets> source;
    public final long timestamp;
    /**
     * count starts at 1; the other two fields are fixed at construction.
     */
    public int count;

    public GestureSession(kotlinx.coroutines.Deferred<LoadedSkinVisualAssets> source, long timestamp) {
        this.source = source;
        this.timestamp = timestamp;
        this.count = 1;
    }
}
