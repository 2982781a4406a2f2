/*
 * Saves the paused state of ComposeImeService.runStartup for one service instance.
 */
package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImeServiceContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final ComposeImeService service;

    public ImeServiceContinuation(ComposeImeService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit marks a resumption, and the lower bits hold the step to continue from.
        this.label |= Integer.MIN_VALUE;
        // runStartup is static, so the service is passed in along with this continuation.
        return ComposeImeService.runStartup(this.service, this);
    }
}
