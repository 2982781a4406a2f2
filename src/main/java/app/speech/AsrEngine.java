/*
 * A lane that runs queued recognizer tasks and can be shut down.
 */
package app.speech;

import kotlin.jvm.functions.Function0;

public interface AsrEngine {
    boolean isRunning();

    FutureResult submit(Function0 function0);

    void shutdown();

    /**
     * By default the flag is ignored and the lane simply shuts down.
     */
    default void stopOnError(boolean waitingForFinal) {
        shutdown();
    }
}
