/*
 * Continuation frame for SpeechTask.transcribe. It holds the text, the index and total counters,
 * the coroutine state and the progress, done and error callbacks while the call is suspended. On
 * resumption it records the result, marks the label and re-enters transcribe with itself.
 */
package app.ui3;

import app.sync.CoroutineState;
import speech.SpeechTask;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SuspendStepState extends ContinuationImpl {
    public String text;
    /**
     * total and index are stored here so that they survive a suspension between steps.
     */
    public int total;
    public int index;
    public Object result;
    public final SpeechTask speechTask;
    public CoroutineState state;
    public int label;
    public Function2 onError;
    public Function0 onDone;
    public Function1 onProgress;

    public SuspendStepState(SpeechTask speechTask, ContinuationImpl continuation) {
        super(continuation);
        this.speechTask = speechTask;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The null arguments are passed because the call is resuming with this frame and not
        // starting fresh.
        return speechTask.transcribe(null, null, null, null, this);
    }
}
