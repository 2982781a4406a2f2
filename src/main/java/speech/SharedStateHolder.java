package speech;

import kotlin.Lazy;


public abstract class SharedStateHolder {
    /**
     * Built on first access, not when the class loads.
     */
    public static final Lazy sharedFlow = kotlin.LazyKt.lazy(() -> {
        // A thread of its own for the PCM players' marker callbacks.
        android.os.HandlerThread thread = new android.os.HandlerThread("SpeechPcmCallback");
        thread.start();
        return new android.os.Handler(thread.getLooper());
    });
}
