package asr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared pool that drains a SerialExecutor when schedule is called without waiting. */
public final class AsrExecutors {
    public static final ExecutorService shared = Executors.newCachedThreadPool();

    private AsrExecutors() {
    }
}
